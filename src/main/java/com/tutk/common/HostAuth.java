/*
 * Gathers what is needed to reach one device: account and device credentials, a device address and
 * default ports. It builds plain http base URLs from them.
 */
package com.tutk.common;

import com.tutk.common.provider.P2PCloudContent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HostAuth {
    public String mDeviceAddress;
    public String mAccountName;
    public String mAccountPassword;
    public String mDevicePassword;
    public String mAccountToken;

    public int mHttpdPort;
    public int mRestfulPort ;
    public int mFTPPort;

    public final String mUid;

    public List<HashMap<Integer, Integer>> mMappingPorts = new LinkedList<HashMap<Integer,Integer>>();

    /**
     * A null account leaves the account fields null, but device must be non-null. Ports default to
     * 80 for RESTful, 8080 for httpd and 21 for FTP. mDeviceAddress is not set here, so the
     * address strings show "null" until it is assigned.
     */
    public HostAuth(P2PCloudContent.Account account, P2PCloudContent.Device device) {
        mAccountName = null != account ? account.mAccountName : null;
        mAccountPassword = null != account ? account.mPassword : null;
        mUid = device.mUid;
        mDevicePassword = device.mAdminPassword;

        mRestfulPort = 80;
        mHttpdPort = 8080;
        mFTPPort = 21;
    }

    public String getHttpdAddress() {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("http://")
        .append(mDeviceAddress)
        .append(":").append(mHttpdPort);

        return sBuilder.toString();
    }

    public String getRestfulAddress() {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("http://")
        .append(mDeviceAddress)
        .append(":").append(mRestfulPort);

        return sBuilder.toString();
    }

    public String getRestfulAddressWithCommand(String command) {
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("http://")
        .append(mDeviceAddress)
        .append(":").append(mRestfulPort)
        .append("/").append(command);

        return sBuilder.toString();
    }
 }
