/*
 * Tests the event service by registering BulkMessageEvents at past, present and future times and
 * checking which have sent their message to the group's member. The shared manager sleeps for long
 * periods, so the test first waits for it to settle into its sleep. It then drives each run
 * through pass, which starts a private EventManager over the same service and stops it once that
 * manager sleeps too. Results are read from the member's messages, sorted by header, and from the
 * ids of the events still registered.
 */
package com.caldelin.bias.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import bias.app.Application;
import bias.app.events.Event;
import bias.app.events.EventService;
import bias.app.messaging.PersonalMessageList;
import bias.security.Group;
import bias.security.RealmElementManager;
import bias.security.User;
import bias.test.TestBias;
import com.caldelin.bias.events.BulkMessageEvent;

/**
 * A registered event runs once its time has come and is then done; BulkMessageEvent sends
 * its message to a group. The shared manager thread polls every ten minutes, so each pass here is
 * made by an EventManager of the test's own, started like the shared one and stopped after its
 * first pass.
 */
class EventServiceTest
{
    /**
     * Builds an event whose params name the group and the message's header and body. The header
     * also identifies the event in the checks below.
     */
    private static Event bulk(String header)
    {
        BulkMessageEvent event = new BulkMessageEvent();
        event.setDescription(header + " for the crew");
        event.getParams().setProperty("groupname", "crew");
        event.getParams().setProperty("header", header);
        event.getParams().setProperty("body", header + " at noon");
        return event;
    }

    /**
     * Sorted headers, so the checks do not depend on delivery order.
     */
    private static List<String> headers(PersonalMessageList messages)
    {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < messages.size(); i++)
            result.add(messages.getMessage(i).getHeader());
        result.sort(null);
        return result;
    }

    private static List<Integer> ids(EventService events) throws Exception
    {
        List<Integer> result = new ArrayList<Integer>();
        for (Event event : events.getEvents())
            result.add(event.getId());
        return result;
    }

    /**
     * One pass of a manager over the service, ended once the manager sleeps after it (events are not
     * read meanwhile: a read while the manager removes an event may find its row but not its data).
     */
    private static void pass(EventService events) throws Exception
    {
        // The cast needs the service to be this package's EventServiceImpl.
        EventManager manager = new EventManager();
        manager.register((EventServiceImpl) events);
        manager.start();
        // The wait is capped at twenty seconds and also ends if the thread has died, so a failing
        // manager cannot hang the test.
        long end = System.currentTimeMillis() + 20000;
        // Polls every 100 ms. TIMED_WAITING is taken as the sign that the pass is over and the
        // manager is sleeping until its next poll.
        do
            Thread.sleep(100);
        while (manager.isAlive() && manager.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end);
        // Interrupting the sleep and joining make sure the manager has ended before the next read
        // or pass.
        manager.interrupt();
        manager.join();
    }

    @Test
    void aDueEventRunsOnceAndALaterOneWaits() throws Exception
    {
        Application app = TestBias.newApplication("evnt");
        RealmElementManager realm = app.getRealm().getElementManager();
        User admin = realm.getAdminUser();
        Group crew = new Group();
        crew.setName("crew");
        realm.addGroup(admin, crew);
        User bob = new User("bob");
        bob.setEmail("bob@test.example");
        realm.addUser(admin, bob, "secret");
        realm.assignUserToGroup(admin, "bob", "crew");

        EventService events = app.getServices().getEventService();
        // the shared manager's first pass, made when the service started, is over before events come
        for (Thread t : Thread.getAllStackTraces().keySet())
            while (t instanceof EventManager && t.isAlive() && t.getState() != Thread.State.TIMED_WAITING)
                Thread.sleep(50);

        // The drill is a minute overdue and the later event is an hour ahead.
        long now = System.currentTimeMillis();
        events.register(new Date(now - 60000), bulk("Drill"), "admin");
        int later = events.register(new Date(now + 3600000), bulk("Later"), "admin");
        // The later event is listed second and comes back as the registered subclass.
        assertEquals(BulkMessageEvent.class, events.getEvents().get(1).getClass());
        assertEquals("Later for the crew", events.getEvent(later).getDescription());
        pass(events);
        assertEquals(List.of("Drill"), headers(app.getServices().getMessageService().getMessages("bob")));

        // a second pass runs the next due event, not the one already done, nor the later one
        events.register(new Date(now), bulk("Next"), "admin");
        pass(events);
        assertEquals(List.of("Drill", "Next"), headers(app.getServices().getMessageService().getMessages("bob")));
        // Only the later event remains, so each event that ran was removed from the service.
        assertEquals(List.of(later), ids(events));
        // Its time is still ahead, so the passes neither ran it nor moved it.
        assertTrue(events.getEvent(later).getTime().after(new Date()));
    }
}
