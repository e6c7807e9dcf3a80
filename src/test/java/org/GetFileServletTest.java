/*
 * Drives GetFileServlet.doGet with a request and response built as dynamic proxies. Beforehand,
 * ConfigurationRepository is pointed at a Configuration.txt in a class-wide temporary folder,
 * whose media folder holds the legs and whose files folder gets the WAV. A request for name.wav
 * uses name_org and name_ter from media. The tests check the mixed WAV, the redirect built from
 * the local address and port, an error status, a request that does nothing, a leg with no voice,
 * legs of uneven length, and that a reload shrinks the allowed address list.
 */
package org;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A call's two legs through GetFileServlet.doGet, as Tomcat calls it. */
public class GetFileServletTest {
	/**
	 * The folder is shared by all tests, so each test names its legs differently (call, dtmf,
	 * uneven) and only the leg tests in the same test overwrite each other.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static Path media;
	static Path files;

	@BeforeClass
	public static void configure() throws Exception {
		media = tmp.newFolder("media").toPath();
		files = tmp.newFolder("files").toPath();
		configure("");
	}

	/** Writes Configuration.txt with the folders and the given lines, and reloads it. */
	static void configure(String lines) throws Exception {
		Path conf = tmp.getRoot().toPath().resolve("Configuration.txt");
		// Both folder paths end with a slash, and any extra lines follow them; every call rewrites
		// the whole file, so a later call drops lines an earlier one added.
		Files.write(conf, ("MediaLocaltion=" + media + "/\nDownloadLocaltion=" + files + "/\n" + lines).getBytes());
		// The file name must be set before forceReload so the singleton rereads this file and not
		// another.
		ConfigurationRepository.fileName = conf.toString();
		ConfigurationRepository.getInstance().forceReload();
	}

	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type, InvocationHandler handler) {
		// Every method called on the proxy goes to the handler, which returns null for any method
		// it does not name.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** Asks the servlet for fileName and returns where it redirects, the error status it sends, or null. */
	static String get(String fileName) throws Exception {
		// The one-element array lets the response lambda hand its argument back.
		String[] redirect = new String[1];
		HttpServletRequest request = fake(HttpServletRequest.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getParameter":
				return "fileName".equals(a[0]) ? fileName : null;
			case "getLocalAddr":
				return "127.0.0.1";
			case "getLocalPort":
				// The handler returns a boxed 8080 because getLocalPort returns an int and cannot
				// take null.
				return 8080;
			default:
				return null;
			}
		});
		HttpServletResponse response = fake(HttpServletResponse.class, (p, m, a) -> {
			// Both calls fill the same slot; sendError's int status turns into a string such as
			// "500".
			if (m.getName().equals("sendRedirect") || m.getName().equals("sendError")) {
				redirect[0] = String.valueOf(a[0]);
			}
			return null;
		});
		new GetFileServlet().doGet(request, response);
		return redirect[0];
	}

	static void pcmLeg(String name, short[] samples) throws Exception {
		// All samples go into one type 1 chunk: 8000 samples are 16000 bytes, and the size field
		// of 16003 still fits in two bytes.
		Recordings.write(media.resolve(name), Recordings.recording(1, Recordings.littleEndian(samples)));
	}

	@Test
	public void callIsMixedIntoWavAndRedirected() throws Exception {
		pcmLeg("call_org", Recordings.tone(1000, 0, 8000, 8000));
		pcmLeg("call_ter", Recordings.tone(600, 0, 8000, 8000));

		// The redirect is made from the fake local address and port, the download path, the files
		// folder's name and the requested name.
		assertEquals("http://127.0.0.1:8080/download/files/call.wav", get("call.wav"));
		short[] s = Recordings.samples(files.resolve("call.wav"));
		assertEquals(8000, s.length);
		assertTrue(Recordings.carries(s, 1000));
		assertTrue(Recordings.carries(s, 600));
	}

	@Test
	public void requestWithoutFileNameWritesNothingAndAFailedConversionAnswersAnError() throws Exception {
		String[] before = files.toFile().list();
		// With no fileName parameter, nothing is redirected or sent and the files folder stays as
		// it was.
		assertNull(get(null));
		assertArrayEquals(before, files.toFile().list());
		// ".wav" leaves an empty base name, so no legs are found and the servlet answers with
		// status 500.
		assertEquals("500", get(".wav"));
	}

	@Test
	public void legWithNoVoiceLeavesTheOtherLegAlone() throws Exception {
		pcmLeg("dtmf_org", Recordings.tone(1000, 0, 8000, 8000));
		// This leg holds only a 4-byte DTMF chunk; the WAV still has the other leg's full 8000
		// samples and its tone.
		Recordings.write(media.resolve("dtmf_ter"), Recordings.recording(101, new byte[4]));

		assertEquals("http://127.0.0.1:8080/download/files/dtmf.wav", get("dtmf.wav"));
		short[] s = Recordings.samples(files.resolve("dtmf.wav"));
		assertEquals(8000, s.length);
		assertTrue(Recordings.carries(s, 1000));
	}

	@Test
	public void addressRemovedFromTheAllowedListIsRefusedAfterAReload() throws Exception {
		configure("AllowedIP=127.0.0.1;127.0.0.2\n");
		// The second address is checked before the reload so the later refusal comes from the
		// reload alone.
		assertTrue(ConfigurationRepository.getInstance().checkIp("127.0.0.2"));
		configure("AllowedIP=127.0.0.1\n");
		assertTrue(ConfigurationRepository.getInstance().checkIp("127.0.0.1"));
		assertFalse(ConfigurationRepository.getInstance().checkIp("127.0.0.2"));
	}

	@Test
	public void longerLegGoesOnAloneAfterTheShorterEnds() throws Exception {
		// The longer leg has 1600 samples starting at sample 3 and the shorter has 800. The loop
		// puts each one on each side in turn, and the WAV must always be 1600 samples long.
		short[] longer = Recordings.tone(1000, 3, 1600, 8000), shorter = Recordings.tone(600, 0, 800, 8000);
		for (boolean orgIsLonger : new boolean[] { true, false }) {
			pcmLeg("uneven_org", orgIsLonger ? longer : shorter);
			pcmLeg("uneven_ter", orgIsLonger ? shorter : longer);
			get("uneven.wav");
			short[] s = Recordings.samples(files.resolve("uneven.wav"));
			assertEquals(1600, s.length);
			// While both legs play, each sample is their sum halved with integer division and then
			// cast to short.
			assertEquals((short) ((longer[100] + shorter[100]) / 2), s[100]);
			// From sample 800 on, the longer leg is copied exactly, without halving.
			assertArrayEquals(Arrays.copyOfRange(longer, 800, 1600), Arrays.copyOfRange(s, 800, 1600));
		}
	}
}
