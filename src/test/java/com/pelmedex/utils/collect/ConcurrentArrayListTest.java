/*
 * Drives ConcurrentArrayList's iterators by hand and through for-each. The tests check where the
 * cursor lands after each remove, set and add, and that a walk sees changes made to the list
 * during it.
 */
package com.pelmedex.utils.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;

public class ConcurrentArrayListTest {

    @Test
    public void forEachWalksTheListAndIteratorRemovesWhatNextReturned() {
        ConcurrentArrayList<String> list = new ConcurrentArrayList<String>(new String[] { "a", "b", "c" });
        StringBuilder walked = new StringBuilder();
        for (String element : list) {
            walked.append(element);
        }
        assertEquals("abc", walked.toString());

        Iterator<String> iterator = list.iterator();
        iterator.next();
        iterator.next();
        // This removes b, the element returned by the second next. The cursor drops from 2 to 1,
        // so the following next still gives c, and a second remove throws because last was reset.
        iterator.remove();
        assertThrows(IllegalStateException.class, iterator::remove);
        assertEquals("c", iterator.next());
        assertFalse(iterator.hasNext());
        assertEquals(Arrays.asList("a", "c"), list);
    }

    @Test
    public void listIteratorWalksBackAndSetsAddsAndRemoves() {
        ConcurrentArrayList<String> list = new ConcurrentArrayList<String>(new String[] { "a", "b", "c" });
        ListIterator<String> iterator = list.listIterator(3);
        assertEquals("c", iterator.previous());
        iterator.set("C");
        assertEquals(1, iterator.previousIndex());
        assertEquals(2, iterator.nextIndex());
        assertEquals("b", iterator.previous());
        // Removing b after previous leaves the cursor at 1, and add puts x there, giving a, x, C.
        iterator.remove();
        iterator.add("x");
        assertEquals("x", iterator.previous());
        assertEquals("a", iterator.previous());
        assertFalse(iterator.hasPrevious());
        assertEquals(Arrays.asList("a", "x", "C"), list);
    }

    @Test
    public void walkFollowsChangesMadeDuringIt() {
        ConcurrentArrayList<Integer> list = new ConcurrentArrayList<Integer>(new Integer[] { 1, 2, 3 });
        List<Integer> seen = new ArrayList<Integer>();
        for (Integer element : list) {
            seen.add(element);
            if (element == 1) {
                // After element 1 the list is 1, 3, 4, so the walk's next read of index 1 gives 3
                // and then 4.
                list.add(4);
                list.remove(Integer.valueOf(2));
            }
        }
        assertEquals(Arrays.asList(1, 3, 4), seen);
    }
}
