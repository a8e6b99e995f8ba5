/*
 * Builds a 41-entry list and sorts two copies of it, one with each FileInfo comparator, checking
 * that the camera-record folder entry comes first under both orders and that entries which tie
 * compare as equal.
 */
package com.tutk.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileInfoTest {

	private static List<FileInfo> files() {
		List<FileInfo> files = new ArrayList<FileInfo>();
		for (int i = 0; i < 40; i++) {
			FileInfo file = new FileInfo();
			// Names cycle from file0 to file6 (i % 7) and times from 0 to 4 (i % 5), so many
			// entries tie; file0 alone comes from i = 0, 7, 14, 21, 28 and 35.
			file.mFileName = "file" + (i % 7);
			file.mLeastModifiedTime = i % 5;
			files.add(file);
		}
		FileInfo records = new FileInfo();
		records.mFileName = FileInfo.CAMERA_RECORD_FOLDER_NAME;
		// Inserted at index 17 rather than at the front, so only the sort can move it to position
		// 0.
		files.add(17, records);
		return files;
	}

	@Test
	public void sortingByNameOrDatePutsTheCameraRecordsFirstAndKeepsTheContract() {
		List<FileInfo> byName = files();
		Collections.sort(byName, new FileInfo.OrderByNameSort());
		assertEquals(FileInfo.CAMERA_RECORD_FOLDER_NAME, byName.get(0).mFileName);
		assertEquals("file0", byName.get(1).mFileName);
		assertEquals("file6", byName.get(40).mFileName);

		List<FileInfo> byDate = files();
		Collections.sort(byDate, new FileInfo.OrderByDateSort());
		assertEquals(FileInfo.CAMERA_RECORD_FOLDER_NAME, byDate.get(0).mFileName);
		// The date order puts the newest first: the largest time, 4, follows the folder, and a 0
		// comes last at index 40.
		assertEquals(4, byDate.get(1).mLeastModifiedTime);
		assertEquals(0, byDate.get(40).mLeastModifiedTime);
		// Indices 1 and 2 both hold file0, so the name comparator must return 0 for them.
		assertEquals(0, new FileInfo.OrderByNameSort().compare(byName.get(1), byName.get(2)));
	}
}
