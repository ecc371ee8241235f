/*
 * Round-trips a CacheMetadata record through a temp file, expecting an equal record with an equal
 * hash, then truncates the file to six bytes and expects read to throw EOFException instead of
 * returning a partial record.
 */
package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CacheMetadataTest {
    @Test
    public void writeThenReadGivesAnEqualRecordAndAShortFileIsRejected() throws Exception {
        File file = File.createTempFile("cache", ".bin");
        CacheMetadata written = new CacheMetadata(1234567890123L, 5, 7, 4096L);
        written.write(file);
        CacheMetadata read = CacheMetadata.read(file);
        assertEquals(written, read);
        assertEquals(written.hashCode(), read.hashCode());
        Files.write(file.toPath(), new byte[] {0, 0, 0, 5, 0, 0});
        assertThrows(EOFException.class, () -> CacheMetadata.read(file));
        file.delete();
    }
}
