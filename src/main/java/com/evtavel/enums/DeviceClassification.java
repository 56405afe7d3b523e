/*
 * Two device classes, phone and tablet, each with an integer code that getEnum maps back to its
 * constant.
 */
package com.evtavel.enums;

public enum DeviceClassification {
	DEVICE_PHONE(0),
	DEVICE_TABLET(1);
	private final int value;

	private DeviceClassification(int value) {
		this.value = value;
	}

    /**
     * Any code other than 0 or 1 yields null.
     */
    public static DeviceClassification getEnum(int enumValue) {
        if (enumValue == DEVICE_PHONE.value) {
            return DEVICE_PHONE;
        }
        else if(enumValue == DEVICE_TABLET.value){
            return DEVICE_TABLET;
        }
        return null;
    }
}
