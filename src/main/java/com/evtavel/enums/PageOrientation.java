/*
 * Page orientations with integer codes, with lookups from a lowercase name or a code back to a
 * constant.
 */
package com.evtavel.enums;

import java.util.Locale;

public enum PageOrientation {
	Both(0), Landscape(1), Portrait(2), None(3);
	private final int value;

	private PageOrientation(int value) {
		this.value = value;
	}

    /**
     * Only exact lowercase names match. "LANDSCAPE", "none" or an unknown string yield Portrait,
     * and a null argument throws NullPointerException.
     */
    public static PageOrientation getEnum(String enumString) {
        if (enumString.equals(Both.name().toLowerCase(Locale.UK))) {
            return Both;
        }
        else if(enumString.equals(Landscape.name().toLowerCase(Locale.UK))){
            return Landscape;
        }
        return Portrait;
    }

    /**
     * Every code other than 0 or 1 yields Portrait, including None's 3.
     */
    public static PageOrientation getEnum(int enumValue) {
        if (enumValue == Both.value) {
            return Both;
        }
        else if(enumValue == Landscape.value){
            return Landscape;
        }
        return Portrait;
    }
}
