/*
 * Checks the audit-history diff helpers and ListUtil. Diff compares consecutive versions of a bean
 * and reports each changed field with the newer version's action code, author and date, skips
 * named fields, and adds an entry for the creation record; SimpleDiff runs a caller-supplied
 * comparator over each pair of a list given oldest first. ListUtil turns a list into a map by key
 * and splits two lists into new, removed and matched items.
 */
package ca.on.gov.edu.common.util.diff;

import static org.junit.Assert.*;

import ca.on.gov.edu.common.util.ListUtil;
import ca.on.gov.edu.common.util.ListUtil.ListCompareResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DiffTest {

	@Test
	public void diffReportsChangedFieldsWithTheirMetadataAndTheCreation() {
		// an audit history, newest first
		Record created = new Record("A", 1, "note x", "C", "alice", new Date(1000));
		Record raised = new Record("A", 2, "note y", "U", "alice", new Date(2000));
		Record renamed = new Record("B", 2, "note z", "U", "bob", new Date(3000));
		// The three names refer to Record's action code, author and date fields; note is ignored,
		// so its change on every version never appears.
		Diff<Record> diff = new Diff<Record>(Record.class, "actionCode", "modifiedBy", "modifiedDate", new String[] { "note" });

		// Pairs are (renamed, raised) then (raised, created), each reported with the newer
		// record's metadata: name A to B by bob at 3000, amount 1 to 2 by alice at 2000. created
		// carries action C, which adds a creation entry with null field and values.
		List<ChangeInfo<Record>> changes = diff.computeDiff(Arrays.asList(renamed, raised, created), "C");
		assertEquals(3, changes.size());
		assertChange(changes.get(0), "name", "A", "B", "U", "bob", 3000);
		assertChange(changes.get(1), "amount", 1, 2, "U", "alice", 2000);
		assertChange(changes.get(2), null, null, null, "C", "alice", 1000);
		assertEquals(Record.class, changes.get(2).getClz());

		// With an action code that no record has, only the two field changes remain.
		assertEquals(2, diff.computeDiff(Arrays.asList(renamed, raised, created), "X").size());
		assertTrue(diff.compare(raised, raised).isEmpty());
		Record noName = new Record(null, 2, null, "U", "carol", new Date(4000));
		// compare takes the old record first and the new one second; the metadata (carol, 4000)
		// come from the new one, and a field turned null counts as a change.
		assertChange(diff.compare(renamed, noName).get(0), "name", "B", null, "U", "carol", 4000);
	}

	@Test
	public void simpleDiffComparesConsecutiveValues() {
		SimpleDiff<String> diff = new SimpleDiff<String>(new SimpleDiff.Comparator<String>() {
			public List<ChangeInfo<String>> computeDiff(String newValue, String oldValue) {
				ChangeInfo<String> change = SimpleDiff.diff(String.class, "value", oldValue, newValue, "U", "bob", new Date(5000));
				return change == null ? null : Collections.singletonList(change);
			}
		});
		// Pairs are (a,b), (b,b) and (b,null): equal values give null from diff, which the
		// comparator turns into a null list that computeDiffs skips, leaving two changes.
		List<ChangeInfo<String>> changes = diff.computeDiffs(Arrays.asList("a", "b", "b", null));
		assertEquals(2, changes.size());
		assertChange(changes.get(0), "value", "a", "b", "U", "bob", 5000);
		assertChange(changes.get(1), "value", "b", null, "U", "bob", 5000);
		assertNull(SimpleDiff.diff(String.class, "value", null, null, "U", "bob", null));
		// A single value has no pair, so the result is empty.
		assertTrue(diff.computeDiffs(Arrays.asList("a")).isEmpty());
	}

	@Test
	public void listUtilMapsAndComparesLists() {
		ListUtil.KeyEntryExtractor<Character, String> firstLetter = new ListUtil.KeyEntryExtractor<Character, String>() {
			public Character extractKey(String value) {
				return value.charAt(0);
			}
		};
		// A later value with the same key replaces the earlier one, so a maps to avocado, not
		// apple.
		Map<Character, String> map = ListUtil.convertToMap(Arrays.asList("apple", "banana", "avocado"), firstLetter);
		assertEquals(2, map.size());
		assertEquals("avocado", map.get('a'));

		ListUtil.Comparable<String, String> sameLetter = new ListUtil.Comparable<String, String>() {
			public boolean isEqual(String n, String o) {
				return n.charAt(0) == o.charAt(0);
			}
		};
		// apple matches avocado by first letter; cherry has no match among the old items and
		// banana none among the new.
		ListCompareResult<String, String> result = ListUtil.compare(Arrays.asList("apple", "cherry"), Arrays.asList("banana", "avocado"), sameLetter);
		assertEquals(Arrays.asList("cherry"), result.getNewItems());
		assertEquals(Arrays.asList("banana"), result.getRemovedItems());
		ListUtil.UpdatableEntry<String, String> updated = result.getUpdatedItems().get(0);
		// Each index is a position in that item's own list: apple at 0 in the new list, avocado at
		// 1 in the old.
		assertEquals(Arrays.asList("apple", 0, "avocado", 1),
				Arrays.asList(updated.getNewItem(), updated.getIndexForNewItem(), updated.getOldItem(), updated.getIndexForOldItem()));
		// A null list acts as an empty one.
		assertEquals(Arrays.asList("banana"), ListUtil.compare(null, Arrays.asList("banana"), sameLetter).getRemovedItems());
		assertEquals(Arrays.asList("apple"), ListUtil.compare(Arrays.asList("apple"), null, sameLetter).getNewItems());
	}

	private static void assertChange(ChangeInfo<?> change, String field, Object oldValue, Object newValue, String action, String by, long at) {
		// Comparing all six values as one list shows every mismatch in a single failure message.
		assertEquals(Arrays.asList(field, oldValue, newValue, action, by, new Date(at)), Arrays.asList(change.getFieldName(),
				change.getOldValue(), change.getNewValue(), change.getActionCode(), change.getModifiedBy(), change.getModifiedDate()));
	}

	static class Record {
		String name;
		Integer amount;
		String note;
		String actionCode;
		String modifiedBy;
		Date modifiedDate;

		Record(String name, Integer amount, String note, String actionCode, String modifiedBy, Date modifiedDate) {
			this.name = name;
			this.amount = amount;
			this.note = note;
			this.actionCode = actionCode;
			this.modifiedBy = modifiedBy;
			this.modifiedDate = modifiedDate;
		}
	}
}
