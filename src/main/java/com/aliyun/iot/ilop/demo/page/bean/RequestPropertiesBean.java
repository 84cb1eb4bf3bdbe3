package com.aliyun.iot.ilop.demo.page.bean;

/**
 * 下发给设备的属性：{"iotId":"...","items":{"WIFI_AP_BSSID":"..."}}
 */
public class RequestPropertiesBean {
    private String iotId;
    private ItemsBean items;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public ItemsBean getItems() {
        return items;
    }

    public void setItems(ItemsBean items) {
        this.items = items;
    }

    public static class ItemsBean {
        private String WIFI_AP_BSSID;

        public void setWIFI_AP_BSSID(String WIFI_AP_BSSID) {
            this.WIFI_AP_BSSID = WIFI_AP_BSSID;
        }
    }
}
