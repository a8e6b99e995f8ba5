/*
 * Base class for cloud controllers. It keeps the account passed at construction and defines shared
 * integer result codes: zero for success, one for progress and negative values for failures.
 */
package com.tutk.cloud;

import com.tutk.common.provider.P2PCloudContent;

public abstract class AbstractCloudController {

    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_PROGRESSING = 1;
    public static final int RESULT_CODE_UNKNOW_FAIL = -1;
    public static final int RESULT_CODE_CONNECTION_ERROR = -2;
    /**
     * Has the same value as RESULT_CODE_UNKNOW_FAIL, so the two codes cannot be separate case
     * labels in one switch.
     */
    public static final int RESULT_CODE_COMMAND_ERROR = -1;

    private final P2PCloudContent.Account mAccount;

    public interface Callback {

    }

    public AbstractCloudController(P2PCloudContent.Account account) {
        mAccount = account;
    }


}
