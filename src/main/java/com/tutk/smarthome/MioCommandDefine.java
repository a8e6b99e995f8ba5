/*
 * Supplies device-specific values to BaseCommandDefine: the PIR function code list and the
 * transfer code length for each accessory type and function code.
 */
package com.tutk.smarthome;

import com.tutk.smarthome.cmdtype.BaseCommandDefine;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

public class MioCommandDefine extends BaseCommandDefine {
    @Override
    public int[] getPIRFunctionCode() {
        return MIO_PIR_FUNCTION_CODE;
    }
    private final static int[] MIO_PIR_FUNCTION_CODE = new int[]{
            0x01, 0x03, 0x05, 0x07, 0x09, 0x0b, 0xfd, 0x0d, 0x0f
    };

    @Override
    public int getFunctionCodeTransferCodeLength(AccessoryType type, int functionCode) {
        // The default of 2 applies to every type except PIR and door sensors. For those two, code
        // 0x0f gives 4, e.g. (DOOR_SENSOR, 0x0f) returns 4 and (PIR_SENSOR, 0x01) returns 2.
        int ret = 0x02;
        switch(type)
        {
            case PIR_SENSOR:
            case DOOR_SENSOR:
                if(functionCode == 0x0f)
                    ret = 0x04;
                else
                    ret = 0x02;
                break;
        }
        return ret;
    }
}
