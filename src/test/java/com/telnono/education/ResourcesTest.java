/*
 * Checks that every entry pinned in res/values/public.xml keeps its pinned id in the generated R
 * classes, and that Android resolves that id back to the same name and type. Every pinned layout
 * is also inflated, and the number of pinned layouts must equal the number of files in res/layout.
 */
package com.telnono.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResourcesTest extends AppTestBase {

	@Test
	public void everyShippedResourceResolvesToItsNameAndEveryLayoutInflates() throws Exception {
		NodeList pins = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/res/values/public.xml")).getElementsByTagName("public");
		// More than 200 entries guards against a wrong or nearly empty file letting the loop pass
		// with nothing checked.
		assertTrue(pins.getLength() > 200);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Resources res = a.getResources();
		int layouts = 0;
		for (int i = 0; i < pins.getLength(); i++) {
			Element e = (Element) pins.item(i);
			String type = e.getAttribute("type"), name = e.getAttribute("name");
			// R field names turn dots into underscores, so a pin named a.b is read by reflection
			// as static field a_b of the nested class R$type.
			int id = Class.forName("com.telnono.education.R$" + type).getField(name.replace('.', '_')).getInt(null);
			// The id attribute is hex text such as 0x7f030001; Long.decode accepts the 0x form and
			// the cast gives the int compared with the R field.
			assertEquals(type + "/" + name, (int) Long.decode(e.getAttribute("id")).longValue(), id);
			assertEquals(name, res.getResourceEntryName(id));
			assertEquals(name, type, res.getResourceTypeName(id));
			if (type.equals("layout")) {
				// Passing a parent with attachToRoot false lets the root's layout attributes be
				// resolved without adding the view anywhere.
				assertNotNull(name, LayoutInflater.from(a).inflate(id, new FrameLayout(a), false));
				layouts++;
			}
		}
		// Every layout file must be pinned: an unpinned file in res/layout makes the directory
		// count exceed the layouts counted in the loop.
		assertEquals(new File("src/main/res/layout").list().length, layouts);
	}
}
