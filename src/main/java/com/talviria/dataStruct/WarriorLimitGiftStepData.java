package com.talviria.dataStruct;

import java.util.List;

/**
 * One sub-gift of a gift pack. localized is JSON text (banner, pack_bg, items_bg, product_bg).
 */
public class WarriorLimitGiftStepData {
    public int index;//子礼包序号
    public int buyNum;//购买次数限制
    public String skuId;//付费sku
    public String discountRate;//折扣力度
    public String localized;//国际化配置
    public List<WarriorItemData> items;//子礼包内容项

    @Override
    public String toString() {
        return "WarriorLimitGiftStepData{" +
                "index=" + index +
                ", buyNum=" + buyNum +
                ", skuId='" + skuId + '\'' +
                ", discountRate='" + discountRate + '\'' +
                ", localized='" + localized + '\'' +
                ", items=" + items +
                '}';
    }
}
