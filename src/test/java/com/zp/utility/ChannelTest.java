/*
 * Builds minimal package files byte by byte and checks the plug-in's channel readers. These read
 * the manifest meta-data, the zip comment (v1) and an id-value pair in an APK Signing Block (v2).
 * The file also tests the api helpers that locate the end-of-central-directory record, the signing
 * block and its pairs. Each v1 and v2 case points the activity's sourceDir at a file in a
 * TemporaryFolder.
 */
package com.zp.utility;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** Jobs 16 to 18 of PROJECT.md, on package files that the tests build. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest extends Host
{
	/**
	 * The id under which GetIdValue looks for the channel; pairs with other ids are passed over.
	 */
	private static final int CHANNEL_ID = 0x71717874;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** id-value pairs as an APK Signing Block, its size in its header and its footer. */
	private static byte[] signingBlock(Object... idsAndValues)
	{
		// Each pair is a little-endian 8-byte length, then a 4-byte id, then the value. The length
		// counts the id, hence 4 plus the value's length. All pairs together must fit in 256
		// bytes.
		ByteBuffer pairs = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < idsAndValues.length; i += 2)
		{
			byte[] value = (byte[]) idsAndValues[i + 1];
			pairs.putLong(4 + value.length).putInt((Integer) idsAndValues[i]).put(value);
		}
		// The size covers the pairs, the footer's size copy (8) and the 16-byte magic, but not the
		// leading size field. For example, one pair with a 10-byte value takes 22 bytes, giving
		// size 46 and an array of 54.
		long size = pairs.position() + 24;
		ByteBuffer block = ByteBuffer.allocate(8 + (int) size).order(ByteOrder.LITTLE_ENDIAN);
		block.putLong(size).put(pairs.array(), 0, pairs.position());
		// The footer repeats the size, then holds the two magic halves the reader matches.
		block.putLong(size).putLong(api.APK_SIG_BLOCK_MAGIC_LO).putLong(api.APK_SIG_BLOCK_MAGIC_HI);
		return block.array();
	}

	/** A comment-less zip with no entries whose central directory starts right after block. */
	private File apk(byte[] block) throws IOException
	{
		ByteBuffer file = ByteBuffer.allocate(block.length + api.ZIP_EOCD_REC_MIN_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// Writes the EOCD record: its signature, eight zero bytes for the disk numbers and entry
		// counts, a zero central-directory size, the central directory's offset (block.length,
		// right after the block) and a zero comment length.
		file.put(block).putInt(api.ZIP_EOCD_REC_SIG).putLong(0).putInt(0).putInt(block.length).putShort((short) 0);
		File apk = folder.newFile();
		Files.write(apk.toPath(), file.array());
		return apk;
	}

	private static FileChannel open(File file) throws IOException
	{
		// Read-only channel; the caller closes it, which closes the file too.
		return new RandomAccessFile(file, "r").getChannel();
	}

	@Test
	public void channelIsTheManifestsMetaData()
	{
		assertEquals("official", plugin.GetChannel(activity));
	}

	@Test
	public void channelV1IsTheZipComment() throws Exception
	{
		File apk = folder.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
		{
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(new byte[] { 1, 2, 3 });
			// The comment goes into the EOCD record, where GetIdValuev1 reads it.
			zip.setComment("channel-v1");
		}
		activity.getApplicationInfo().sourceDir = apk.getPath();
		assertArrayEquals("channel-v1".getBytes(StandardCharsets.UTF_8), plugin.GetIdValuev1(activity));
	}

	@Test
	public void channelV2IsTheSigningBlocksValue() throws Exception
	{
		byte[] channel = "channel-v2".getBytes(StandardCharsets.UTF_8);
		// The channel pair sits between two other ids, one of them with an empty value, so the
		// reader must step from pair to pair by their lengths.
		activity.getApplicationInfo().sourceDir = apk(signingBlock(0x7109871a, new byte[] { 9, 9, 9, 9 }, CHANNEL_ID, channel, 0x42, new byte[0])).getPath();
		assertArrayEquals(channel, plugin.GetIdValue(activity));
	}

	@Test
	public void brokenPackagesGiveNoChannel() throws Exception
	{
		File noEocd = folder.newFile();
		Files.write(noEocd.toPath(), new byte[64]);
		try (FileChannel fc = open(noEocd))
		{
			// An all-zero file has no EOCD signature, so findZipCommentLength throws, and
			// GetIdValuev1 then gives an empty array, not null.
			api.findZipCommentLength(fc);
			fail("no EOCD record");
		}
		catch (IOException expected)
		{
		}
		activity.getApplicationInfo().sourceDir = noEocd.getPath();
		assertArrayEquals(new byte[0], plugin.GetIdValuev1(activity));

		byte[] noMagic = signingBlock(CHANNEL_ID, new byte[] { 1 });
		// Zeroing the last byte of the magic makes the block unrecognisable, which gives null; a
		// valid block without CHANNEL_ID also gives null.
		noMagic[noMagic.length - 1] = 0;
		activity.getApplicationInfo().sourceDir = apk(noMagic).getPath();
		assertNull(plugin.GetIdValue(activity));
		activity.getApplicationInfo().sourceDir = apk(signingBlock(0x42, new byte[] { 1 })).getPath();
		assertNull(plugin.GetIdValue(activity));

		byte[] mismatch = signingBlock(CHANNEL_ID, new byte[] { 1 });
		// Raising the leading size by one makes it disagree with the footer's copy, and
		// findApkSigningBlock rejects that.
		mismatch[0]++;
		try (FileChannel fc = open(apk(mismatch)))
		{
			api.findApkSigningBlock(fc, mismatch.length);
			fail("sizes differ");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void findIdValuesChecksEachPairAndTheByteOrder() throws Exception
	{
		// findIdValues takes the whole block, leading size included; one pair gives one entry.
		ByteBuffer block = ByteBuffer.wrap(signingBlock(CHANNEL_ID, new byte[] { 1, 2 })).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(1, api.findIdValues(block).size());

		// Offset 8 holds the first pair's length, and 3 is shorter than the 4-byte id it must
		// cover.
		block.putLong(8, 3);
		try
		{
			api.findIdValues(block);
			fail("a pair shorter than its id");
		}
		catch (IOException expected)
		{
		}

		try
		{
			// The buffer must be little-endian; a big-endian one is refused with
			// IllegalArgumentException, not IOException.
			api.findIdValues(block.order(ByteOrder.BIG_ENDIAN));
			fail("big endian");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
