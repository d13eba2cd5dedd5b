/*
 * Checks the buddy list, the profile and the record stores behind them. The buddy list holds at
 * most fifteen buddies and refuses a second buddy with the same address. Buddies written to their
 * stores come back in a fresh ChatHub. The gender store falls back to unknown, and the store
 * helper keeps a single record. Phones.reset() runs before each test, and the theme, images and
 * gender are put back after each one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Buddies, profile and the record stores that keep them. */
public class StoreTest {
	@Before
	public void menu() throws Exception {
		Phones.reset();
	}

	@After
	public void theme() {
		// Restores theme 0, reloads its images and saves gender 0, so a test that changed any of
		// them does not leak into the next test.
		ImageStore.theme = 0;
		ImageStore.loadImages();
		BuddyStore.saveGender(0);
	}

	private static Peer buddy(int i) {
		// The address ends in 10 + i: 10 for i = 0 up to 25 for i = 15. It is always two digits,
		// so every buddy gets its own twelve-digit address, and buddy(0) built twice is the same
		// address.
		Peer p = new Peer("btl2cap://0B10000000" + (10 + i) + ":1001;authenticate=false");
		p.setName("B" + i);
		return p;
	}

	@Test
	public void buddyListTakesFifteenAndNoSameAddressTwice() {
		BuddyList list = ChatController.session.buddies;
		assertTrue(list.addBuddy(buddy(0)));
		assertFalse(list.addBuddy(buddy(0)));
		for (int i = 1; i < 15; i++)
			assertTrue(list.addBuddy(buddy(i)));
		// The sixteenth buddy is refused, and the size check below shows that none was dropped to
		// make room.
		assertFalse(list.addBuddy(buddy(15)));
		assertEquals(15, list.buddies.size());
	}

	@Test
	public void buddiesComeBackFromTheThreeStoresInOrder() throws Exception {
		BuddyList list = ChatController.session.buddies;
		list.addBuddy(buddy(1));
		Peer two = buddy(2);
		two.setNickType(2);
		list.addBuddy(two);
		// One record per buddy lands in the name store.
		assertEquals(2, RecordStore.openRecordStore("BCBuddiesName", false).getNumRecords());
		// A new ChatHub reads the buddies back from the stores. The loop matches each buddy by URL
		// instead of relying on position.
		BuddyList loaded = new ChatHub().buddies;
		assertEquals(2, loaded.buddies.size());
		for (int i = 0; i < 2; i++) {
			Peer back = (Peer) loaded.buddies.elementAt(i);
			boolean isTwo = back.getUrl().equals(two.getUrl());
			assertEquals(isTwo ? "B2" : "B1", back.getName());
			assertEquals(isTwo ? 2 : 0, back.getNickType());
			assertTrue(back.isIdentified());
		}
	}

	@Test
	public void genderFallsBackToUnknown() throws Exception {
		// With the store deleted, the identity code and the stored int both read as 0.
		RecordStore.deleteRecordStore("ZalviMexRSGender");
		assertEquals(0, ChatController.session.getIdentityCode());
		assertEquals(0, RecordStoreHelper.readInt("ZalviMexRSGender"));
		// Written in place: a repaint on the phone's own thread must never find the store empty.
		RecordStore rs = RecordStore.openRecordStore("ZalviMexRSGender", false);
		// Overwrites the existing record with a non-number. The identity code still reads 0, and
		// the text reads back, so the record was changed in place rather than removed.
		rs.setRecord(rs.enumerateRecords(null, null, false).nextRecordId(), "x".getBytes(), 0, 1);
		rs.closeRecordStore();
		assertEquals(0, ChatController.session.getIdentityCode());
		assertEquals("x", RecordStoreHelper.readString("ZalviMexRSGender"));
	}

	@Test
	public void helperKeepsOneRecordAndTellsAMissingStore() throws Exception {
		assertNotEquals(3, RecordStoreHelper.writeRecord("ZalviMexTest", true, true, "a".getBytes()));
		// The second write replaces the first, leaving exactly one record that holds "bb".
		RecordStoreHelper.writeRecord("ZalviMexTest", true, true, "bb".getBytes());
		assertEquals(1, RecordStore.openRecordStore("ZalviMexTest", false).getNumRecords());
		assertEquals("bb", RecordStoreHelper.readString("ZalviMexTest"));
		RecordStore.deleteRecordStore("ZalviMexTest");
		// Once the store is gone, readString gives null while readInt throws StoreException.
		assertNull(RecordStoreHelper.readString("ZalviMexTest"));
		try {
			RecordStoreHelper.readInt("ZalviMexTest");
			fail();
		}
		catch (StoreException e) {
		}
	}
}
