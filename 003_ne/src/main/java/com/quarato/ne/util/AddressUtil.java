/*
 * Looks up the local host and gives its IP text and host name, each as an empty string when the
 * lookup fails. Both public methods use the private lookup, so each call resolves the host again.
 */
package com.quarato.ne.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AddressUtil {
    /**
     * 获取ip
     * @return
     */
    private static InetAddress getInetAddress() {
        try {
            return InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            System.err.println("unknown host!");
            // A null result lets both public methods turn a failed lookup into an empty string.
            return null;
        }
    }
    
    /**
     * 主机ip
     * @return
     */
    public static String getHostIp() {
        InetAddress netAddress = getInetAddress();
        if (netAddress == null) {
            return "";
        }
        String ip = netAddress.getHostAddress(); //get the ip address
        return ip;
    }

    /**
     * 主机名
     * @return
     */
    public static String getHostName() {
        InetAddress netAddress = getInetAddress();
        if (netAddress == null) {
            return "";
        }
        String name = netAddress.getHostName(); //get the hostname
        return name;
    }
}
