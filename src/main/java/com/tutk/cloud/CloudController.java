/*
 * Concrete cloud controller that only passes its account to the base class constructor.
 */
package com.tutk.cloud;

import com.tutk.common.provider.P2PCloudContent;

public class CloudController extends AbstractCloudController {

    public CloudController(P2PCloudContent.Account account) {
        super(account);
    }

}
