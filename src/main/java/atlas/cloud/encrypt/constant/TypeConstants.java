/*
 * String constants that distinguish client from server and public from private keys.
 */
package atlas.cloud.encrypt.constant;

public class TypeConstants {
    public static final String CLIENT = "client";
    public static final String SERVER = "server";
    public static final String PUBLICKEY = "public";
    public static final String PRIVATEKEY = "private";
}
