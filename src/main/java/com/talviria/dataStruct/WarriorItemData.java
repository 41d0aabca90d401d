package com.talviria.dataStruct;

/**
 * One reward item of a gift pack: item id and count.
 */
public class WarriorItemData {
    public String id;//物品id
    public int count;//数量

    @Override
    public String toString() {
        return "WarriorItemData{" +
                "id='" + id + '\'' +
                ", count=" + count +
                '}';
    }
}
