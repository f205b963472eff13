package app.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The parser and scheduler rules that local discovery rests on: a description's elements are
 * linked by nesting, and a cancelled task never runs.
 */
public class MarkupSchedulerTest {

	@Test
	public void nestingOfASmallDescription() {
		String xml = "<?xml version=\"1.0\"?>\r\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
				+ "<deviceType>urn:x:device:Y:1</deviceType><serviceList><service/>"
				+ "<service><SCPDURL>/scpd.xml</SCPDURL></service></serviceList></device></root>";
		Element root = MarkupParser.parseTags(xml.toCharArray(), 0, xml.length());
		assertEquals(0, MarkupParser.checkNesting(root));
		assertEquals("root", root.name);
		Element device = root.next;
		Element deviceType = device.next;
		Element serviceList = deviceType.closeNext;
		Element empty = serviceList.next;
		Element service = empty.closeNext;
		assertSame(root, device.parent);
		assertSame(device, deviceType.parent);
		assertEquals("serviceList", serviceList.name);
		assertEquals(-1, empty.selfClosing);
		assertEquals("service", service.name);
		assertNull(service.closeNext);
		assertSame(root, root.closeTag.openTag);
		String[] text = new String[1];
		MarkupParser.extractInnerText(deviceType, text);
		assertEquals("urn:x:device:Y:1", text[0]);
		MarkupParser.extractInnerText(service.next, text);
		assertEquals("/scpd.xml", text[0]);

		String mismatched = "<a></b>";
		assertEquals(-2, MarkupParser.checkNesting(MarkupParser.parseTags(mismatched.toCharArray(), 0, mismatched.length())));
		String open = "<a><b></b>";
		assertEquals(-3, MarkupParser.checkNesting(MarkupParser.parseTags(open.toCharArray(), 0, open.length())));
	}

	@Test
	public void cancelledTaskNeverRuns() throws InterruptedException {
		final List<Object> ran = new ArrayList<Object>();
		Task task = new Task() {
			public void execute(Object value) {
				synchronized (ran) {
					ran.add(value);
				}
			}
		};
		TaskScheduler scheduler = new TaskScheduler();
		// Two entries of equal delay both stay; the cancelled first one and the later one do not
		// disturb the others.
		scheduler.schedule("first", 50, task);
		scheduler.schedule("second", 50, task);
		scheduler.schedule("third", 100, task);
		scheduler.schedule("fourth", 150, task);
		scheduler.cancel("first");
		scheduler.cancel("fourth");
		Thread.sleep(400);
		scheduler.cancelAll();
		synchronized (ran) {
			assertEquals(Arrays.asList("second", "third"), ran);
		}
	}
}
