/*
 * Runs a page's status object under Robolectric and JUnit and checks what it reports. The first
 * test checks that NBLELOADED change events carry the owning Page as source and the running count
 * as new value. It also checks that those events stop after a removal that names no property. The
 * second test checks that resource availability starts true for a page with no resource name,
 * turns false once one is set, and turns true again when marked available.
 */
package com.ralvavan.dp.reader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageStatusTest {

	/** The glass pan listens for NBLELOADED, casts the source to Page and removes itself without the name. */
	@Test
	public void loadedCountEventsComeFromThePageAndStopAfterUnnamedRemoval() {
		Page page = new Page();
		// Final so the anonymous listener can add to it; its size counts the events delivered.
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		PropertyChangeListener listener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				events.add(event);
			}
		};
		// The listener is registered for this one property name only.
		page.getStatus().addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), listener);

		page.getStatus().incrementNbLELoaded();
		page.getStatus().incrementNbLELoaded();
		assertEquals(2, events.size());
		// The source is the Page itself, not its status object, so a listener can cast it to Page.
		assertSame(page, events.get(1).getSource());
		// Two increments from zero give a new value of 2, compared here as a boxed Integer.
		assertEquals(2, events.get(1).getNewValue());

		// This removal names no property, yet it must detach a listener that was added under one;
		// otherwise the decrement below would record a third event.
		page.getStatus().removePropertyChangeListener(listener);
		page.getStatus().decrementNbLELoaded();
		assertEquals(2, events.size());
		// The count still moves, 2 - 1 = 1, even though no event reaches the removed listener.
		assertEquals(1, page.getStatus().getNbLELoaded());
	}

	/** A page without download part can load at once; a page with one waits for it. */
	@Test
	public void resourcesAvailableFollowsThePart() {
		Page page = new Page();
		assertTrue(page.getStatus().isResourcesAvailable());

		page.setResourceName("part1");
		// Setting a resource name makes the page wait, until availability is set explicitly.
		assertFalse(page.getStatus().isResourcesAvailable());
		page.getStatus().setResourcesAvailable(true);
		assertTrue(page.getStatus().isResourcesAvailable());
	}
}
