/*
 * Each data source made here opens the local file named by the DataSpec URI's path and seeks to
 * the requested position. It then re-initialises the cipher for that offset before the player
 * calls read. read decrypts as it goes until the requested length is used up, and close releases
 * the file. All sources of one factory share the same Cipher object, so its state is set by
 * whichever source was opened last.
 */
package com.ralsanor.Utils.encryption;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hands the player a data source that reads a downloaded lesson as EncryptionHelper wrote it
 * (AES/CTR/NoPadding) and decrypts it while reading. CTR lets a read start anywhere: the counter
 * is moved to the block that holds the position and the bytes before it in that block are
 * skipped.
 */
public class EncryptedFileDataSourceFactory implements DataSource.Factory {
    private final Cipher mCipher;
    private final SecretKeySpec mSecretKeySpec;
    private final IvParameterSpec mIvParameterSpec;

    public EncryptedFileDataSourceFactory(Cipher cipher, SecretKeySpec secretKeySpec, IvParameterSpec ivParameterSpec, DefaultBandwidthMeter bandwidthMeter) {
        mCipher = cipher;
        mSecretKeySpec = secretKeySpec;
        mIvParameterSpec = ivParameterSpec;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private RandomAccessFile file;
            private Uri uri;
            private long bytesRemaining;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                if (mCipher == null || mIvParameterSpec == null) {
                    throw new IOException("no cipher to decrypt " + dataSpec.uri);
                }
                uri = dataSpec.uri;
                file = new RandomAccessFile(uri.getPath(), "r");
                file.seek(dataSpec.position);
                // With an unset length, the source runs to the end of the file; e.g. a 10,000-byte
                // file opened at 4,096 yields 5,904 bytes.
                bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position : dataSpec.length;
                int blockSize = mCipher.getBlockSize();
                // The counter block for position p is the IV, read as an unsigned number, plus p /
                // blockSize. For example, position 40 with 16-byte blocks adds 2, and the 8 bytes
                // of that block before position 40 are then fed through the cipher.
                BigInteger counter = new BigInteger(1, mIvParameterSpec.getIV()).add(BigInteger.valueOf(dataSpec.position / blockSize));
                byte[] counterBytes = counter.toByteArray();
                byte[] iv = new byte[blockSize];
                // toByteArray may add a leading sign byte or give fewer than blockSize bytes.
                // Copying its low-order bytes right-aligned into a zeroed array gives exactly
                // blockSize bytes, and any carry past the top byte is dropped.
                int length = Math.min(counterBytes.length, blockSize);
                System.arraycopy(counterBytes, counterBytes.length - length, iv, blockSize - length, length);
                try {
                    mCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, new IvParameterSpec(iv));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                // The bytes of the first block before the position go through the cipher unseen.
                mCipher.update(new byte[(int) (dataSpec.position % blockSize)]);
                // The return value is the number of bytes this source will deliver.
                return bytesRemaining;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                if (bytesRemaining <= 0) {
                    return C.RESULT_END_OF_INPUT;
                }
                // Reads no more than was asked for or is left; the min never exceeds readLength,
                // so it fits the int cast.
                byte[] encrypted = new byte[(int) Math.min(readLength, bytesRemaining)];
                int count = file.read(encrypted);
                if (count < 0) {
                    return C.RESULT_END_OF_INPUT;
                }
                bytesRemaining -= count;
                // CTR works as a stream, so update returns as many bytes as it is given and the
                // counter moves on with each read.
                byte[] decrypted = mCipher.update(encrypted, 0, count);
                System.arraycopy(decrypted, 0, buffer, offset, decrypted.length);
                return decrypted.length;
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                // The null check makes a second close do nothing.
                if (file != null) {
                    file.close();
                    file = null;
                }
            }
        };
    }
}
