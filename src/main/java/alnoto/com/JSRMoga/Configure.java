package alnoto.com.JSRMoga;

/**
 * Upload server settings. The base address is read from the system property "jsr.server", so
 * runs and tests can point the uploads at another server.
 */
public class Configure {
    // Value of the Authorization header sent with every upload.
    public static String basicAuth = "Basic c3VydmV5OnN1cnZleQ==";
    // Base address of uploadPoint.php and uploadPoles.php; https, as the header and the survey
    // data must not travel in clear.
    public static String server = System.getProperty("jsr.server", "https://203.0.113.10");
}
