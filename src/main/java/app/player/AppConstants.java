/*
 * Holds one fixed page address, joined from two string literals at compile time.
 */
package app.player;

public abstract class AppConstants {
    public static final String APP_URL = "https://vendor.example" + "/android_app/index.html";
}
