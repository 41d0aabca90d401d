package com.talviria.dataStruct;

import java.util.List;

/**
 * One phase of a stepped gift pack: the product to pay and the items it gives.
 */
public class WarriorGiftStepData {
    public String skuId;//付费sku
    public List<WarriorItemData> items;//阶梯内容项

    @Override
    public String toString() {
        return "WarriorGiftStepData{" +
                "skuId='" + skuId + '\'' +
                ", items=" + items +
                '}';
    }
}
