/*
 * Robolectric tests cover shared pieces: WEDialog's texts, buttons and survival across recreation,
 * and the row styling of ListItemAdapter. They also check the local stores CategoryData and
 * WordData, ResultParser's reading of "anyType{...}" text into objects, Parcelable round trips,
 * the word-count setting and the reflected-image helper. Each test is self-contained and reads no
 * service state.
 */
package com.ixberio;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixberio.Data.*;
import com.ixberio.util.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
	Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Minimal host activity for WEDialog: it keeps the param and button number of the last
	 * callback so tests can read them.
	 */
	public static class Host extends FragmentActivity implements WEDialog.MyDialogListener {
		int[] got;

		public void onFinishEditDialog(int p, String s, int b) {
			got = new int[] { p, b };
		}
	}

	/**
	 * Sets param 7 before showing, clicks the button, flushes the transaction and checks the
	 * dialog was removed. It returns the param and button number the host got.
	 */
	private int[] press(WEDialog d, int button) {
		Host a = Robolectric.buildActivity(Host.class).setup().get();
		d.param = 7;
		d.show(a.getSupportFragmentManager(), "d");
		a.getSupportFragmentManager().executePendingTransactions();
		d.getView().findViewById(button).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		assertFalse(d.isAdded());
		return a.got;
	}

	@Test
	public void dialogShowsItsTextsAndReportsTheButton() {
		Host a = Robolectric.buildActivity(Host.class).setup().get();
		// An empty title hides the title view, and the message is read as HTML: the bold tag drops
		// out and "&amp;" becomes "&". With one button text, buttons 2 and 3 are hidden.
		WEDialog d = new WEDialog("", "<b>Hi</b> &amp; bye", "OK");
		d.show(a.getSupportFragmentManager(), "d");
		a.getSupportFragmentManager().executePendingTransactions();
		View v = d.getView();
		assertEquals(View.GONE, v.findViewById(R.id.lbl_title).getVisibility());
		assertEquals("Hi & bye", ((TextView) v.findViewById(R.id.lbl_message)).getText().toString());
		assertEquals(View.GONE, v.findViewById(R.id.button2).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.button3).getVisibility());
		// The three buttons report 2, 1 and 3 for button1, button2 and button3 respectively.
		assertArrayEquals(new int[] { 7, 2 }, press(new WEDialog("T", "m", "a", "b", "c"), R.id.button1));
		assertArrayEquals(new int[] { 7, 1 }, press(new WEDialog("T", "m", "a", "b", "c"), R.id.button2));
		assertArrayEquals(new int[] { 7, 3 }, press(new WEDialog("T", "m", "a", "b", "c"), R.id.button3));

		// recreated, as on rotation, it keeps its texts and param
		ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
		d = new WEDialog("T", "m", "a", "b");
		d.param = 7;
		d.show(c.get().getSupportFragmentManager(), "d");
		c.get().getSupportFragmentManager().executePendingTransactions();
		// After recreation the dialog is found again by its tag with its title, button texts and
		// param, and its callback reaches the new host.
		c.recreate();
		v = ((WEDialog) c.get().getSupportFragmentManager().findFragmentByTag("d")).getView();
		assertEquals("T", ((TextView) v.findViewById(R.id.lbl_title)).getText().toString());
		assertEquals("b", ((TextView) v.findViewById(R.id.button2)).getText().toString());
		v.findViewById(R.id.button2).performClick();
		assertArrayEquals(new int[] { 7, 1 }, c.get().got);
	}

	@Test
	public void listItemAdapterStylesTheRow() {
		ListItemAdapter ad = new ListItemAdapter(ctx, Arrays.asList(new ListItem("cat", "kedi")),
				android.R.layout.simple_list_item_2, new String[] { ListItem.KEY_NAME, ListItem.KEY_DESCRIPTION },
				new int[] { android.R.id.text1, android.R.id.text2 });
		// A row built with no view to reuse gets a background and typefaces on both text views as
		// well as the two texts.
		View row = ad.getView(0, null, new FrameLayout(ctx));
		TextView t1 = row.findViewById(android.R.id.text1), t2 = row.findViewById(android.R.id.text2);
		assertEquals("cat", t1.getText().toString());
		assertEquals("kedi", t2.getText().toString());
		assertNotNull(row.getBackground());
		assertNotNull(t1.getTypeface());
		assertNotNull(t2.getTypeface());
	}

	@Test
	public void localStores() {
		CategoryData c = new CategoryData(ctx);
		// Inserting the same type and key twice keeps both rows (count 3), and the lookup returns
		// the value inserted second. A key with no row reads as "". Deleting by type and key
		// removes both rows, leaving only type 2's.
		c.insert(1, "k", "old", "2024-01-01");
		c.insert(1, "k", "new", "2024-01-02");
		c.insert(2, "k", "x", "2024-01-02");
		assertEquals("new", c.GetDataFromDb(1, "k"));
		assertEquals("", c.GetDataFromDb(1, "z"));
		assertEquals(3, c.count());
		c.DeleteFromDb(1, "k");
		assertEquals("", c.GetDataFromDb(1, "k"));
		assertEquals(1, c.count());

		WordData w = new WordData(ctx);
		// An empty store gives null for both lookups, not an empty list.
		assertNull(w.GetById(1));
		assertNull(w.GetByStatus(1, 10));
		for (int i = 1; i <= 3; i++)
			w.insert(word(i, "w" + i, 0), "2024-01-01");
		// update returns true for existing ids and replaces word and status. GetByStatus's second
		// argument caps the result: 2 rows with status 1 under a cap of 10, 1 under a cap of 1.
		assertTrue(w.update(word(2, "two", 1), "2024-01-02"));
		assertTrue(w.update(word(3, "w3", 1), "2024-01-02"));
		WordObj two = w.GetById(2);
		assertEquals("two", two.getEngWord());
		assertEquals(1, two.getStatus());
		assertEquals(101, two.getPackageDefId());
		assertEquals(2, w.GetByStatus(1, 10).size());
		assertEquals(1, w.GetByStatus(1, 1).size());
		assertEquals(3, w.GetAll().size());
	}

	private static WordObj word(int id, String eng, int st) {
		WordObj o = new WordObj();
		o.setQid(id);
		o.setEngWord(eng);
		o.setTrWord("tr");
		o.setWType("n");
		o.setStatus(st);
		o.setPackageDefId(101);
		return o;
	}

	@Test
	public void resultParserReadsEachFieldType() throws Exception {
		WordObj o = new WordObj();
		// Fields are filled by name and converted to the field's type: int, String, boolean, and
		// byte array from Base64. A nested empty "anyType{}" leaves the bytes null.
		ResultParser.parseBusinessObject("anyType{qid=5; engWord=cat; status=2; }", o);
		assertEquals(5, o.getQid());
		assertEquals("cat", o.getEngWord());
		assertEquals(2, o.getStatus());
		Dictionary d = new Dictionary();
		ResultParser.parseBusinessObject("anyType{voice=true; }", d);
		assertTrue(d.isVoice());
		SesData s = new SesData();
		ResultParser.parseBusinessObject("anyType{guid=g1; id=7; }", s);
		assertEquals(7, s.getId());
		assertEquals("g1", s.getGuid());
		byte[] b = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, -1 };
		ImageObj im = new ImageObj();
		ResultParser.parseBusinessObject("anyType{wid=3; imageData=" + Base64.encodeToString(b, Base64.NO_WRAP) + "; }", im);
		assertArrayEquals(b, im.getImageData());
		im = new ImageObj();
		ResultParser.parseBusinessObject("anyType{wid=3; imageData=anyType{}; }", im);
		assertNull(im.getImageData());
	}

	/**
	 * Writes the object, rewinds to position 0 and reads it back through the creator, so every
	 * written field must be read in the same order.
	 */
	private static <T> T copy(Parcelable p, Parcelable.Creator<T> c) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return c.createFromParcel(parcel);
	}

	@Test
	public void parcelsPropertiesAndReflection() {
		SesData s = copy(new SesData("g", 4, "e", "n", "l", "d", "c", true, "en", "1", "2", "nick", true, 9, "hi"),
				SesData.CREATOR);
		assertEquals(4, s.getId());
		assertEquals("g", s.getGuid());
		assertTrue(s.isAdmin() && s.isMailPermission());
		assertEquals(9, s.getScore());
		assertEquals("hi", s.getClientMessage());
		WordObj w = copy(word(6, "cat", 2), WordObj.CREATOR);
		assertEquals("cat", w.getEngWord());
		assertEquals("n", w.getWType());
		assertEquals(2, w.getStatus());
		assertEquals(101, w.getPackageDefId());
		WordObjB b = new WordObjB();
		b.setObj(w);
		b.setLongVal(5L);
		b = copy(b, (Parcelable.Creator<WordObjB>) WordObjB.CREATOR);
		assertEquals(6, b.getObj().getQid());
		assertEquals(Long.valueOf(5), b.getLongVal());

		MyProperties p = MyProperties.getInstance();
		// A word count of 0 reads back as 10, while 30 is kept as set.
		p.setWordCountInSet(0);
		assertEquals(10, p.getWordCountInSet());
		p.setWordCountInSet(30);
		assertEquals(30, p.getWordCountInSet());

		// The reflected image keeps the width and adds half the height: 40x100 becomes 40x150.
		Bitmap r = PracticePageActivity.createReflectedImage(ctx, Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888));
		assertEquals(40, r.getWidth());
		assertEquals(150, r.getHeight());
	}
}
