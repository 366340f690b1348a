/*
 * Keeps scores in an RMS record store, each record a long score followed by two UTF strings, and
 * ranks them highest first through its own compare. Each instance opens the store in its
 * constructor, and addScore or loadScores closes it when done, so one instance serves one call.
 * loadScores copies the top five into the MainMenuCanvas score arrays. addScore appends a record
 * only when the store holds fewer than five or the new score beats a stored one.
 */
package com.dortavex.BrainTestPro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreStore implements RecordComparator, RecordFilter {

	private RecordStore recordStore = null;

	private String storeName = "Nokia1";

	private MainMenuCanvas canvas;

	private static String cachedMessage = null;

	public final boolean matches(byte[] scoreRecord) {
		return false;
	}

	/**
	 * Reads only the leading long of each record; a record too short to hold one counts as 0.
	 * Returning -1 for the larger score lists scores in descending order, e.g. 50 before 30.
	 */
	public final int compare(byte[] scoreRec1, byte[] scoreRec2) {
		ByteArrayInputStream bais1 = new ByteArrayInputStream(scoreRec1);
		DataInputStream dis1 = new DataInputStream(bais1);

		ByteArrayInputStream bais2 = new ByteArrayInputStream(scoreRec2);
		DataInputStream dis2 = new DataInputStream(bais2);

		long score1 = 0;
		long score2 = 0;
		try {
			score1 = dis1.readLong();
			score2 = dis2.readLong();
		} catch (EOFException e) {
			System.out.println(e);
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		// higher scores come first
		if (score1 > score2) {
			return -1;
		} else if (score1 < score2) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * If opening fails, recordStore stays null, which addScore and loadScores check before use.
	 */
	public ScoreStore(MainMenuCanvas canvas) {
		this.canvas = canvas;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * Writes the score, then imei, then name, the order that loadScores and shouldInsertScore read
	 * back. Nothing is removed here, so the store can hold more than five records, and loadScores
	 * shows only the best five.
	 */
	public final void addScore(long score, String imei, String name) {
		System.out.println("addScore" + score);
		// With no store (it failed to open) there is nothing to add to.
		if (recordStore == null || !qualifiesForTable(score)) {
			return;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeLong(score);
			dos.writeUTF(imei);
			dos.writeUTF(name);
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}

		byte[] record = baos.toByteArray();
		try {
			recordStore.addRecord(record, 0, record.length);
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		closeStore();
	}

	public final void loadScores() {
		if (recordStore == null) {
			return;
		}
		RecordEnumeration enm;
		try {
			enm = recordStore.enumerateRecords(null, this, true);

			byte[] rec;
			int i = 0;
			try {
				// i counts only records that decoded fully, so a short record is skipped without
				// using up one of the five slots (i from 0 to 4).
				while (enm.hasNextElement() && i <= 4) {
					int pos = enm.nextRecordId();
					rec = recordStore.getRecord(pos);
					ByteArrayInputStream bais = new ByteArrayInputStream(rec);
					DataInputStream dis = new DataInputStream(bais);
					try {
						long score = dis.readLong();
						String imei = dis.readUTF();
						String name = dis.readUTF();
						canvas.scoreNames[i] = imei;
						canvas.scoreLabels[i] = name;
						canvas.scoreValues[i] = score;
						i++;
					} catch (EOFException e) {
						System.out.println("Rms Problem line no 194" + e);
						e.printStackTrace();
					}

				}
			} catch (RecordStoreException e) {
				System.out.println(e);
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println(e);
				e.printStackTrace();
			}
		} catch (RecordStoreException e1) {

			System.out.println("Problem In printscore" + e1);
			e1.printStackTrace();
		}
		closeStore();
	}

	/**
	 * With five or more records, returns true if newScore beats any stored score, e.g. 15 against
	 * 10, 20, 30, 40 and 50; with fewer records, returns true at once.
	 */
	private boolean shouldInsertScore(RecordEnumeration enm, long newScore) {
		boolean shouldInsert = false;
		try {
			if (recordStore.getNumRecords() >= 5) {
				while (enm.hasNextElement()) {
					int pos = enm.nextRecordId();
					ByteArrayInputStream bais = new ByteArrayInputStream(
							recordStore.getRecord(pos));
					DataInputStream dis = new DataInputStream(bais);
					try {
						long score = dis.readLong();
						String imei = dis.readUTF();
						String name = dis.readUTF();
						if (newScore > score) {
							shouldInsert = true;
						}
					} catch (EOFException e) {
						System.out.println("line no 272" + e);
						e.printStackTrace();
					}

				}
			} else {
				shouldInsert = true;
			}
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println(e);
			e.printStackTrace();
		}
		return shouldInsert;
	}

	private boolean qualifiesForTable(long score) {
		boolean qualifies = false;
		try {
			RecordEnumeration enm = recordStore.enumerateRecords(null, this,
					true);
			qualifies = shouldInsertScore(enm, score);
		} catch (RecordStoreException e1) {
			System.out.println("Problem In printscore" + e1);
			e1.printStackTrace();
		}
		return qualifies;
	}

	/**
	 * After this call the instance is done, and any further store operation needs a new
	 * ScoreStore.
	 */
	private void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException exce) {
			System.out.println("Exeption hai resetscor me       " + exce);
		}
	}
}
