/*
 * Provides generic collection helpers: one indexes a collection into a map by a key taken from
 * each element, and the other compares a new list with an old one through a caller-supplied
 * equality test. The comparison fills a ListCompareResult with three groups. These are new items
 * with no match, old items with no match, and matched pairs stored as UpdatableEntry with their
 * positions in both lists.
 */
package ca.on.gov.edu.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List Util
 */
public class ListUtil {

	/**
	 * Derives the map key for one element in convertToMap.
	 */
	public interface KeyEntryExtractor<K, V> {
		public K extractKey(V v);
	}
	
	/**
	 * A caller-defined match between an item of the new list and one of the old list; inside this
	 * class the name hides java.lang.Comparable.
	 */
	public interface Comparable<N, O> {
		public boolean isEqual(N n, O o);
	}
	
	/**
	 * A matched pair from compare, with zero-based indexes into the new and old lists.
	 */
	public static class UpdatableEntry<N, O>{
		private N newItem;
		private int indexForNewItem;
		private O oldItem;
		private int indexForOldItem;
		public UpdatableEntry(N newItem, int indexForNewItem, O oldItem, int indexForOldItem) {
			super();
			this.setNewItem(newItem);
			this.setIndexForNewItem(indexForNewItem);
			this.setOldItem(oldItem);
			this.setIndexForOldItem(indexForOldItem);
		}
		public N getNewItem() {
			return newItem;
		}
		public void setNewItem(N newItem) {
			this.newItem = newItem;
		}
		public O getOldItem() {
			return oldItem;
		}
		public void setOldItem(O oldItem) {
			this.oldItem = oldItem;
		}
		public int getIndexForNewItem() {
			return indexForNewItem;
		}
		public void setIndexForNewItem(int indexForNewItem) {
			this.indexForNewItem = indexForNewItem;
		}
		public int getIndexForOldItem() {
			return indexForOldItem;
		}
		public void setIndexForOldItem(int indexForOldItem) {
			this.indexForOldItem = indexForOldItem;
		}
		
	}
	
	/**
	 * The lists start empty so compare can add to them directly; the setters replace them, and
	 * compare may install the caller's own list object.
	 */
	public static class ListCompareResult<N, O>{
		
		private List<N> newItems = new ArrayList<N>();
		private List<O> removedItems = new ArrayList<O>();
		private List<UpdatableEntry<N, O>> updatedItems = new ArrayList<UpdatableEntry<N, O>>();
		
		public List<N> getNewItems() {
			return newItems;
		}
		public void setNewItems(List<N> newItems) {
			this.newItems = newItems;
		}
		public List<O> getRemovedItems() {
			return removedItems;
		}
		public void setRemovedItems(List<O> removedItems) {
			this.removedItems = removedItems;
		}
		public List<UpdatableEntry<N, O>> getUpdatedItems() {
			return updatedItems;
		}
		public void setUpdatedItems(
				List<UpdatableEntry<N, O>> updatedItems) {
			this.updatedItems = updatedItems;
		}
	}

	public static <K, V> HashMap<K, V> convertToHashMap(Collection<V> list, KeyEntryExtractor<K, V> keyEntryExtractor){
		
		// The cast holds because the two-argument convertToMap always fills a new HashMap.
		return (HashMap<K, V>) ListUtil.convertToMap(list, keyEntryExtractor);
	}
	
	public static <K, V> Map<K, V> convertToMap(Collection<V> list, KeyEntryExtractor<K, V> keyEntryExtractor){
	
		return ListUtil.convertToMap(list, new HashMap<K, V>(), keyEntryExtractor);
	}
	
	/**
	 * A null collection returns the map untouched; on duplicate keys the later element wins, so
	 * elements a then b both keyed 1 leave only b under 1.
	 */
	public static <K, V> Map<K, V> convertToMap(Collection<V> list, Map<K, V> map, KeyEntryExtractor<K, V> keyEntryExtractor){
		if (list != null) {
			K key;
			
			for (V value : list) {
				key= keyEntryExtractor.extractKey(value);
				map.put(key, value);
			}
			
			return map;
		}
		
		return map;
	}
	
	/**
	 * <p>To compare two list about which item is added/removed/updated.</p>
	 * 
	 * <p>Please note that: the result will contains <strong>all</strong> items in newUiItems and oldDBItems. 
	 * That means O(n*m), n and m are the size of newUiItems and oldDBItems accordinly.</p> 
	 * 
	 * @param newUiItems - in most cases,  it is the major list which you want to update  
	 * @param oldDBItems
	 * @param comparable
	 * @return return all items.
	 */
	public static <N, O> ListCompareResult<N, O> compare(List<N> newUiItems, List<O> oldDBItems, Comparable<N, O> comparable) {
		
		ListCompareResult<N, O> result = new ListCompareResult<N, O>();
		
		// With one list null, the other list object itself becomes the new or removed group and no
		// matching is done.
		if (newUiItems == null && oldDBItems == null) {
			return result;
		}
		
		if (newUiItems == null) {
			result.setRemovedItems(oldDBItems);
			return result;
		}
		else if (oldDBItems == null) {
			result.setNewItems(newUiItems);
			return result;
		}
		
		boolean found = false;
		int i = 0;
		
		// Each new item is paired only with the first old item that matches. For new [A, B] and
		// old [X, A], A gives entry (A, 0, A, 1) and B goes to new items; two new items matching
		// the same old item each get an entry with it.
		for (N n : newUiItems) {
			found = false;
			int j = 0;
			for (O o : oldDBItems){
				if(comparable.isEqual(n, o)){
					found = true;
					
					result.getUpdatedItems().add(new UpdatableEntry<N, O>(n, i, o, j));
					break;
				}
				j = j+1;
			}
			if(!found){
				result.getNewItems().add(n);
			}
			i = i+1;
		}
		
		// Here found stays true while no new item has matched, so an old item is reported as
		// removed only when nothing in the new list matches it.
		for (O o : oldDBItems) {
			found = true;
			for (N n : newUiItems){
				if(comparable.isEqual(n, o)){
					found = false;
					break;
				}
			}
			if(found){
				result.getRemovedItems().add(o);
			}
		}
		
		return result;
	}
	
}
