/*
 * Runs IxberioService end to end against the service at getServiceUrl under Robolectric. Each test
 * starts after Wews.restart and a fresh sign-in as ann, whose guid g authorises the word calls.
 * The tests check that lists mirror the server's data and that marking a word learned moves it
 * from splash words into reports. They also cover images and quiz answers, stored copies answering
 * until a refresh, and a bad guid or unreachable server giving empty or false results.
 */
package com.ixberio;

import static org.junit.Assert.*;

import com.ixberio.util.*;

import java.net.ServerSocket;
import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.*;
import org.ksoap2.transport.AndroidHttpTransport;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxberioServiceTest {
	IxberioService ws = new IxberioService();
	String g;

	@Before
	public void setUp() throws Exception {
		Wews.restart();
		SesData ann = Wews.signIn("ann@example.com", "ann123");
		// Every call below passes uid 1, so the sign-in must give id 1.
		assertEquals(1, ann.getId());
		g = ann.getGuid();
		assertTrue(g.length() > 0);
	}

	@Test
	public void listsFollowTheServersData() {
		List<Dictionary> top = ws.LoadCategoryPackageList(1, 0, true);
		assertEquals("Everyday English", top.get(0).getName());
		assertTrue(top.get(0).isVoice() && top.get(1).isVoice());
		List<Dictionary> c2 = ws.LoadCategoryPackageList(1, 2, true);
		assertEquals("...", c2.get(0).getName());
		assertEquals("1", c2.get(0).getType());
		assertEquals("Food", c2.get(2).getName());
		assertEquals("22", c2.get(2).getType());
		List<Dictionary> d = ws.GetDictionaries(1, true);
		assertEquals(3, d.size());
		for (Dictionary x : d)
			assertTrue(x.getAddress().contains("[word]"));
	}

	@Test
	public void aLearnedWordLeavesSplashAndEntersReports() {
		// "-1" as existIds excludes nothing, so the package's first word 1001 comes back first.
		assertEquals(1001, ws.GetSplashWords(1, g, "-1", 101, 100).get(0).getQid());
		// Excluding 1001 and 1002 through the comma-led list makes 1003 the first of five.
		List<WordObj> some = ws.GetSplashWords(1, g, ",1001,1002", 101, 5);
		assertEquals(5, some.size());
		assertEquals(1003, some.get(0).getQid());
		assertTrue(ws.SetWordStatus(1, g, 1001, 1));
		List<WordObj> rest = ws.GetSplashWords(1, g, "-1", 101, 100);
		// Once 1001 is marked learned the splash list drops it: 23 words are left, starting at
		// 1002.
		assertEquals(23, rest.size());
		assertEquals(1002, rest.get(0).getQid());
		// The report row reuses WordObj's fields; engWord moves from "0" to "1" once a word is
		// learned, as aStoredCopyAnswersUntilRefresh also shows.
		WordObj r = ws.GetUserReportByPackage(1, g, true).get(0);
		assertEquals("1", r.getEngWord());
		assertEquals(24, r.getQid());
		assertEquals("Animals", r.getTrWord());
		WordObj l = ws.GetLearnedWords(1, g, 1).get(0);
		assertEquals(1001, l.getQid());
		assertEquals(1, l.getStatus());
	}

	@Test
	public void imagesAndQuizAnswers() throws Exception {
		List<ImageObj> im = ws.GetImages(1, g, 101, ",1001", 1);
		assertEquals(1001, im.get(0).getWid());
		byte[] b = im.get(0).getImageData();
		// The first four bytes are the PNG signature, so imageData holds the image file's raw
		// bytes.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, new byte[] { b[0], b[1], b[2], b[3] });
		// A word with no picture gives an empty list, not a failure.
		assertTrue(ws.GetImages(1, g, 101, ",1004", 1).isEmpty());

		// IxberioService has no method that sends quiz answers, so the request is built here by
		// hand with the same argN naming.
		SoapObject req = new SoapObject("http://ixberio/", "setQuizAnswersStr");
		// The leading minus on 1005 is what puts that word, and only it, into the "Wrong count:"
		// report below.
		req.addProperty("arg0", 1).addProperty("arg1", g).addProperty("arg2", "U").addProperty("arg3", "-1005,1006,");
		SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		env.setOutputSoapObject(req);
		new AndroidHttpTransport(IxberioService.getServiceUrl()).call("http://ixberio/setQuizAnswersStr", env);
		List<WordObj> w = ws.getQuizReportByDifficultyWords(1, g, 7, "Wrong count:");
		assertEquals(1, w.size());
		assertEquals(1005, w.get(0).getQid());
		// The label passed in comes back in source, followed by the count.
		assertEquals("Wrong count: 1", w.get(0).getSource());
	}

	@Test
	public void aStoredCopyAnswersUntilRefresh() {
		ws.GetSplashWords(1, g, "-1", 101, 1);
		// The refresh stores a report whose engWord is "0".
		assertEquals("0", ws.GetUserReportByPackage(1, g, true).get(0).getEngWord());
		ws.SetWordStatus(1, g, 1001, 1);
		// Without refresh the stored copy answers, still "0" although the server has changed.
		assertEquals("0", ws.GetUserReportByPackage(1, g, false).get(0).getEngWord());
		assertEquals("1", ws.GetUserReportByPackage(1, g, true).get(0).getEngWord());
	}

	@Test
	public void aBadGuidOrNoServerGivesNothing() throws Exception {
		// A rejected guid ends as an empty or failed reply, and both flatten to an empty list or
		// false.
		assertTrue(ws.GetSplashWords(1, "bad", "-1", 101, 10).isEmpty());
		assertFalse(ws.SetWordStatus(1, "bad", 1001, 1));
		assertTrue(ws.GetUserReportByPackage(1, "bad", true).isEmpty());
		assertTrue(ws.GetLearnedWords(1, "bad", 7).isEmpty());
		String url = System.getProperty("ixberio.serviceUrl");
		// Binding port 0 and closing the socket gives a free local port with nothing listening, so
		// every call below fails to connect.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		s.close();
		System.setProperty("ixberio.serviceUrl", "http://127.0.0.1:" + s.getLocalPort() + "/WEWS/services/WEWS");
		try {
			assertNull(ws.Login("ann@example.com", "ann123"));
			// With isRefresh true the stored copy is skipped, and the failed call leaves the list
			// empty.
			assertTrue(ws.LoadCategoryPackageList(1, 0, true).isEmpty());
			assertTrue(ws.GetSplashWords(1, g, "-1", 101, 10).isEmpty());
			assertFalse(ws.SetWordStatus(1, g, 1001, 1));
		} finally {
			System.setProperty("ixberio.serviceUrl", url);
		}
	}
}
