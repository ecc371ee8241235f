/*
 * Picks the profile header expected for the running SDK, opens assets for reading, and posts
 * results back through its executor. Failures reach the callback through openAsset and results
 * through postResult, which hands them to DeferredAction kind 0.
 */
package startup;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class ProfileLoader {

    public final Executor executor;
    public final ResultCallback callback;
    public final File file;
    public final byte[] expectedHeader;
    public byte[] skipBytes;
    public ProfileSection[] sections;
    public boolean ready = false;

    public final String name;

    public ProfileLoader(AssetManager assetManager, Executor executor, ResultCallback resultCallback,
                         String str, File file) {
        byte[] header = null;

        this.executor = executor;
        this.callback = resultCallback;
        this.name = str;
        this.file = file;
        int sdkInt = Build.VERSION.SDK_INT;
        // SDKs 24 to 34 map to a header, and anything below 24 or above 34 leaves expectedHeader
        // null. For example, SDK 29 gets VERSION_P and SDK 33 gets VERSION_S.
        if (sdkInt <= 34) {
            switch (sdkInt) {
                case 24:
                case 25:
                    header = ProfileWriter.VERSION_N;
                    break;
                case 26:
                    header = ProfileWriter.VERSION_O;
                    break;
                case 27:
                    header = ProfileWriter.VERSION_O_MR1;
                    break;
                case 28:
                case 29:
                case 30:
                    header = ProfileWriter.VERSION_P;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    header = ProfileWriter.VERSION_S;
                    break;
                default:
                    break;
            }
        }
        this.expectedHeader = header;
    }

    public final FileInputStream openAsset(AssetManager assetManager, String nameAndPath) throws IOException {

        FileInputStream stream;
        try {
            // openFd works only on assets stored uncompressed; for others it throws
            // FileNotFoundException.
            stream = assetManager.openFd(nameAndPath).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            // Only a missing-file error whose message mentions "compressed" is reported to
            // onFailure. Any FileNotFoundException still yields null, and other IOExceptions
            // propagate to the caller.
            if (message != null && message.contains("compressed")) {
                this.callback.onFailure();
            }
            stream = null;
        }
        return stream;
    }

    public final void postResult(int i, Serializable data) {
        // The callback runs on the executor, where DeferredAction kind 0 calls onResult with the
        // same code and data.
        executor.execute(new DeferredAction(this, i, data, 0));
    }
}
