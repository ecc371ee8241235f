/*
 * Holds two version numbers, a timestamp and a size. They are persisted as a 24-byte big-endian
 * record of int, int, long, long, and equality compares all four fields. read and write must keep
 * the same field order, or values would land in the wrong fields.
 */
package startup;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

public final class CacheMetadata {
    public final int versionMajor;
    public final int versionMinor;
    public final long timestamp;
    public final long size;

    /**
     * The parameter order differs from the stored order: timestamp comes first here but third in
     * the file.
     */
    public CacheMetadata(long timestamp, int profileVersionMajor, int profileVersionMinor, long size) {
        this.versionMajor = profileVersionMajor;
        this.versionMinor = profileVersionMinor;
        this.timestamp = timestamp;
        this.size = size;
    }

    /**
     * Arguments evaluate left to right, so the first readLong is the timestamp and the second is
     * the size. A file shorter than 24 bytes makes a read throw EOFException, and
     * try-with-resources closes the stream either way.
     */
    public static CacheMetadata read(File file) throws IOException {
        try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file))) {
            int major = dataInputStream.readInt();
            int minor = dataInputStream.readInt();
            return new CacheMetadata(dataInputStream.readLong(), major, minor, dataInputStream.readLong());
        }
    }

    public final void write(File file) throws IOException {
        // Any previous file is removed first and the result of delete is ignored; the output
        // stream then recreates the file.
        file.delete();
        try (DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(file))) {
            dataOutputStream.writeInt(this.versionMajor);
            dataOutputStream.writeInt(this.versionMinor);
            dataOutputStream.writeLong(this.timestamp);
            dataOutputStream.writeLong(this.size);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof CacheMetadata)) {
            return false;
        }
        CacheMetadata legacyProfileCacheMetadata = (CacheMetadata) obj;
        return this.versionMajor == legacyProfileCacheMetadata.versionMajor && this.versionMinor == legacyProfileCacheMetadata.versionMinor && this.timestamp == legacyProfileCacheMetadata.timestamp && this.size == legacyProfileCacheMetadata.size;
    }

    @Override
    public final int hashCode() {
        // The field order differs from equals but covers the same four fields, so equal objects
        // hash equally.
        return Objects.hash(Integer.valueOf(versionMinor), Long.valueOf(timestamp), Integer.valueOf(versionMajor), Long.valueOf(size));
    }
}
