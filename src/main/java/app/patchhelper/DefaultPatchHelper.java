/*
 * Rebuilds a file from an old file and a bsdiff patch, checking the patch's MD5 before and the
 * result's MD5 after. apply reads the 32-byte header, opens the three bzip2 blocks, and for each
 * control triple adds diff bytes onto old bytes, copies extra bytes, and then moves the old
 * position by the seek value. Any IOException ends as false, and so does an MD5 mismatch.
 */
package app.patchhelper;

import com.alipay.mobile.quinox.security.Md5Verifier;
import com.alipay.mpaas.bundle.patch.IBSPatch;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Applies a bsdiff 4.0 patch ("BSDIFF40": header, then bzip2 control, diff and extra blocks). */
public class DefaultPatchHelper implements IBSPatch {
    @Override
    public boolean patch(File oldFile, File newFile, File patchFile, String newMd5, String patchMd5) {
        try {
            // A null MD5 skips that check, and the comparison ignores case.
            if (patchMd5 != null && !patchMd5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(patchFile))) {
                return false;
            }
            byte[] old = Files.readAllBytes(oldFile.toPath());
            byte[] patch = Files.readAllBytes(patchFile.toPath());
            // newFile is written before its MD5 is checked, so a mismatch returns false with the
            // written file still in place.
            try (OutputStream out = new FileOutputStream(newFile)) {
                out.write(apply(old, patch));
            }
            return newMd5 == null || newMd5.equalsIgnoreCase(Md5Verifier.genFileMd5sum(newFile));
        } catch (IOException e) {
            return false;
        }
    }

    static byte[] apply(byte[] old, byte[] patch) throws IOException {
        if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
            throw new IOException("not a bsdiff patch");
        }
        long ctrlLen = offtin(patch, 8);
        long diffLen = offtin(patch, 16);
        long newSize = offtin(patch, 24);
        // All three numbers must be non-negative and both blocks must fit in the patch; the extra
        // block takes whatever bytes are left.
        if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
            throw new IOException("corrupt patch");
        }
        DataInputStream ctrl = block(patch, 32, ctrlLen);
        DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
        DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);
        byte[] out = new byte[(int) newSize];
        byte[] triple = new byte[24];
        int newPos = 0;
        int oldPos = 0;
        while (newPos < newSize) {
            ctrl.readFully(triple);
            long add = offtin(triple, 0);
            long copy = offtin(triple, 8);
            long seek = offtin(triple, 16);
            // The add and copy lengths are checked against the output size before any writing, so
            // one triple cannot write past out.
            if (add < 0 || copy < 0 || newPos + add + copy > newSize) {
                throw new IOException("corrupt patch");
            }
            diff.readFully(out, newPos, (int) add);
            // Diff bytes are added onto old bytes and wrap around; old positions outside the old
            // file count as 0, e.g. diff 0x05 over old 0xFE gives 0x03.
            for (int i = 0; i < add; i++) {
                if (oldPos + i >= 0 && oldPos + i < old.length) {
                    out[newPos + i] += old[oldPos + i];
                }
            }
            newPos += add;
            oldPos += add;
            extra.readFully(out, newPos, (int) copy);
            newPos += copy;
            // seek may be negative, which moves back in the old file.
            oldPos += seek;
        }
        return out;
    }

    private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
        InputStream in = new ByteArrayInputStream(patch, (int) offset, (int) length);
        return new DataInputStream(new BZip2CompressorInputStream(in));
    }

    /** A bsdiff number: 8 bytes little-endian, the top bit the sign. */
    private static long offtin(byte[] b, int pos) {
        // e.g. bytes 05 00 00 00 00 00 00 80 read as -5: the low byte gives 5, and the top bit of
        // the last byte makes it negative.
        long y = b[pos + 7] & 0x7f;
        for (int i = 6; i >= 0; i--) {
            y = (y << 8) | (b[pos + i] & 0xff);
        }
        return (b[pos + 7] & 0x80) != 0 ? -y : y;
    }
}
