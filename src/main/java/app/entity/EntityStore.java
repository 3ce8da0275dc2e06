/*
 * Keeps values by key in entries and groups the same entities by label in app, so adds and
 * removals update both maps. putEntry builds the entity through the subclass's createEntry,
 * indexes it, stores it and then calls onEntryAdded; each removal path calls onEntryRemoved once
 * per entity it actually takes out. getEntry, putEntry and the remove methods are synchronized on
 * the store; size, toString and the index helpers are not.
 */
package app.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class EntityStore<T> {
	public HashMap<String, Entity<T>> entries;
	public HashMap<String, Set<Entity<T>>> app;

	public abstract Entity<T> createEntry(String owner, String label, T value);

	public abstract void onEntryAdded(Entity<T> entity);

	public abstract void onEntryRemoved(Entity<T> entity);

	/**
	 * A null label keeps the entity out of the index, but it can still be stored by key.
	 */
	public final void addIndexedEntry(Entity<T> entity) {
		String label = entity.getLabel();
		if(label != null) {
			Set set = (Set)this.app.get(label);
			if(set == null) {
				set = new HashSet();
				this.app.put(label, set);
			}

			set.add(entity);
		}

	}

	public final void removeIndexEntry(Entity<T> entity) {
		String value = entity.getLabel();
		if(value != null && this.app.containsKey(value)) {
			Set entires = (Set)this.app.get(value);
			CopyOnWriteArraySet items = new CopyOnWriteArraySet(entires);
			entires.remove(entity);
		}

	}

	/**
	 * If the entity under this key fails authenticate for the username, it is removed from both
	 * maps before null is returned.
	 */
	public synchronized T getEntry(String username,String key) {
		if(!this.entries.containsKey(key)) {
			return null;
		} else {
			Entity entry = (Entity)this.entries.get(key);
			if(!entry.authenticate(username)) {
				this.removeEntry(key);
				return null;
			} else {
				return (T) entry.getValue();
			}
		}
	}

	public int size() {
		return this.entries.size();
	}

	public synchronized void putEntry(String owner,String label,String key, T value) {
		Entity entity = this.createEntry(owner, label, value);

		this.addIndexedEntry(entity);
		this.entries.put(key, entity);
		this.onEntryAdded(entity);
	}

	public synchronized T removeEntry(String key) {
		if(!this.entries.containsKey(key)) {
			return null;
		} else {
			Entity entry = (Entity)this.entries.get(key);
			this.entries.remove(key);
			this.removeIndexEntry(entry);
			this.onEntryRemoved(entry);
			return (T) entry.getValue();
		}
	}

	/**
	 * The argument is used as a label key into app: each entity in that set still present in
	 * entries is removed and reported, then the whole set is dropped.
	 */
	public synchronized void removeIndexedEntries(String username) {
		if(username != null && this.app.containsKey(username)) {
			Set indexedEntry = (Set)this.app.get(username);
			CopyOnWriteArraySet items = new CopyOnWriteArraySet(indexedEntry);
			Iterator iterator = items.iterator();

			while(iterator.hasNext()) {
				Entity entry = (Entity)iterator.next();
				if(this.entries.values().remove(entry)) {
					this.onEntryRemoved(entry);
				}
			}

			this.app.remove(username);
		}
	}

	/**
	 * Matches are collected first because removing from entries while its entry-set iterator is
	 * running would throw ConcurrentModificationException.
	 */
	public synchronized void removeEntriesByOwner(String owner) {
		if(owner != null) {
			CopyOnWriteArraySet items = new CopyOnWriteArraySet();
			Iterator iterator = this.entries.entrySet().iterator();

			while(iterator.hasNext()) {
				Map.Entry item = (Map.Entry)iterator.next();
				Entity entity = (Entity)item.getValue();
				if(owner.equals(entity.getOwner())) {
					items.add(entity);
				}
			}

			iterator = items.iterator();

			while(iterator.hasNext()) {
				Entity entry = (Entity)iterator.next();
				if(this.entries.values().remove(entry)) {
					this.removeIndexEntry(entry);
					this.onEntryRemoved(entry);
				}
			}
		}

	}

	public String toString() {
		return this.entries.toString();
	}
}
