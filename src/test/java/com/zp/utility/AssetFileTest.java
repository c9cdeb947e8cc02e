/*
 * Exercises the plug-in's asset routines on the Activity that Host starts. CopyFile, ReadFile and
 * UnZipFileTemp return their outcome directly, while CopyFileThread and UnZipFile report to
 * GameMain, and await reads those messages back. The cases cover overwrite flags, missing assets,
 * a null AssetManager, zip entries whose paths climb out of the target folder, and a read that
 * fails partway through a copy. Every target lies under "out" in the activity's files folder.
 */
package com.zp.utility;

import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetInputStream;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 9 to 13 of PROJECT.md, on the assets hello.txt and pack.zip kept with the tests. */
@RunWith(RobolectricTestRunner.class)
public class AssetFileTest extends Host
{
	/**
	 * Exact text of the hello.txt asset, trailing newline included.
	 */
	private static final String HELLO = "hello from the assets\n";

	private AssetManager assets;
	private File dir;

	@Before
	public void setUp() throws Exception
	{
		assets = activity.getAssets();
		dir = new File(activity.getFilesDir(), "out");
	}

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Writes text to file, making its folders. */
	private static void write(File file, String text) throws Exception
	{
		// The folders are created first because the tests write into nested paths that do not
		// exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void copyFileWritesTheAsset() throws Exception
	{
		File target = new File(dir, "a/hello.txt");
		// CopyFile creates the missing "a" folder itself.
		assertTrue(plugin.CopyFile(assets, "hello.txt", target.getPath(), false));
		assertEquals(HELLO, read(target));
	}

	@Test
	public void copyFileKeepsOrReplacesAnExistingFile() throws Exception
	{
		File target = new File(dir, "hello.txt");
		write(target, "old");
		// With overwrite false, an existing file is kept and the call returns false; with true, it
		// is replaced.
		assertFalse(plugin.CopyFile(assets, "hello.txt", target.getPath(), false));
		assertEquals("old", read(target));
		assertTrue(plugin.CopyFile(assets, "hello.txt", target.getPath(), true));
		assertEquals(HELLO, read(target));

		// A missing asset and a null AssetManager both give false instead of throwing.
		assertFalse(plugin.CopyFile(assets, "missing.txt", new File(dir, "missing.txt").getPath(), true));
		assertFalse(plugin.CopyFile(null, "hello.txt", target.getPath(), true));
	}

	@Test
	public void copyFileThreadReportsToGameMain() throws Exception
	{
		File target = new File(dir, "t/hello.txt");
		plugin.CopyFileThread(assets, "hello.txt", target.getPath(), false);
		assertEquals("hello.txt--0", await("OnCopyTime"));
		// The result message ends in _1 for success and _0 for failure.
		assertEquals("hello.txt_1", await("OnCopyResult"));
		assertEquals(HELLO, read(target));
	}

	@Test
	public void copyFileThreadReportsFailureAndAKeptFile() throws Exception
	{
		File target = new File(dir, "hello.txt");
		write(target, "old");
		plugin.CopyFileThread(assets, "hello.txt", target.getPath(), false);
		// A kept file still counts as success. The "hello" filter picks this call's message
		// because the log is not cleared between calls.
		assertEquals("hello.txt_1", await("OnCopyResult", "hello"));
		assertEquals("old", read(target));

		plugin.CopyFileThread(assets, "missing.txt", target.getPath(), true);
		// The "missing" and "nothing" filters skip the earlier hello.txt_1 message in the same
		// log.
		assertEquals("missing.txt_0", await("OnCopyResult", "missing"));
		plugin.CopyFileThread(null, "nothing.txt", target.getPath(), true);
		assertEquals("nothing.txt_0", await("OnCopyResult", "nothing"));
	}

	/** An asset stream whose reads fail, as a copy fails partway when the disk fills. */
	@Implements(AssetManager.AssetInputStream.class)
	public static class FailingAssetRead extends ShadowArscAssetInputStream
	{
		@Implementation
		protected int read(byte[] buffer) throws IOException
		{
			throw new IOException("read failed");
		}
	}

	@Test
	@Config(shadows = FailingAssetRead.class)
	public void aFailedCopyLeavesNoFileBehind() throws Exception
	{
		File target = new File(dir, "hello.txt");
		plugin.CopyFileThread(assets, "hello.txt", target.getPath(), false);
		assertEquals("hello.txt_0", await("OnCopyResult"));
		// The threaded copy and the direct copy both leave no partly written target behind.
		assertFalse(target.exists());
		assertFalse(plugin.CopyFile(assets, "hello.txt", target.getPath(), false));
		assertFalse(target.exists());
	}

	@Test
	public void readFileGivesTheAssetsBytes() throws Exception
	{
		assertEquals(HELLO, new String(plugin.ReadFile(assets, "hello.txt"), StandardCharsets.UTF_8));
		// A missing asset gives null instead of an exception.
		assertNull(plugin.ReadFile(assets, "missing.txt"));
	}

	@Test
	public void unZipFileTempWritesEachEntryButThoseThatClimbOut() throws Exception
	{
		String path = dir.getPath() + "/";
		assertTrue(plugin.UnZipFileTemp(assets, "pack.zip", path));
		assertEquals("nested file\n", read(new File(dir, "data/inner.txt")));
		// pack.zip holds an entry that climbs out of the target folder, and escape.txt must not
		// appear beside out.
		assertFalse(new File(dir.getParentFile(), "escape.txt").exists());

		// UnZipFileTemp never overwrites: a changed file survives a second unpack, and that unpack
		// still returns true.
		write(new File(dir, "data/inner.txt"), "kept");
		assertTrue(plugin.UnZipFileTemp(assets, "pack.zip", path));
		assertEquals("kept", read(new File(dir, "data/inner.txt")));
		assertFalse(plugin.UnZipFileTemp(assets, "missing.zip", path));
	}

	@Test
	public void unZipFileReportsToGameMain() throws Exception
	{
		String path = dir.getPath() + "/";
		plugin.UnZipFile(assets, "pack.zip", path, false);
		assertEquals("pack.zip_1", await("OnZipResult"));
		assertEquals("0", await("OnZipTime"));
		assertEquals("nested file\n", read(new File(dir, "data/inner.txt")));
		assertFalse(new File(dir.getParentFile(), "escape.txt").exists());
	}

	@Test
	public void unZipFileOverwritesOnlyWithTheFlagAndReportsFailure() throws Exception
	{
		String path = dir.getPath() + "/";
		File inner = new File(dir, "data/inner.txt");
		write(inner, "old");
		plugin.UnZipFile(assets, "pack.zip", path, false);
		// Waiting for OnZipTime marks the end of the run before the file is checked.
		await("OnZipTime");
		assertEquals("old", read(inner));
		// Clearing the log makes the next await("OnZipTime") wait for the second unpack instead of
		// matching the first one's message.
		ShadowLog.clear();
		plugin.UnZipFile(assets, "pack.zip", path, true);
		await("OnZipTime");
		assertEquals("nested file\n", read(inner));

		plugin.UnZipFile(null, "pack.zip", path, true);
		// Filtering on "_0" skips the pack.zip_1 left by the successful unpack above.
		assertEquals("pack.zip_0", await("OnZipResult", "_0"));
		plugin.UnZipFile(assets, "missing.zip", path, true);
		assertEquals("missing.zip_0", await("OnZipResult", "missing"));

		ShadowLog.clear();
		// A plain file named data sits where pack.zip needs a folder, so unpacking into blocked
		// fails with _0. The log is cleared first so the earlier pack.zip_0 cannot match.
		write(new File(dir, "blocked/data"), "a file where pack.zip has a folder");
		plugin.UnZipFile(assets, "pack.zip", dir.getPath() + "/blocked/", false);
		assertEquals("pack.zip_0", await("OnZipResult"));
	}
}
