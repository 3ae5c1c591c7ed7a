/*
 * Wraps a Java List as a JSON array that JsonBase can serialize; every List method forwards to the
 * backing list. Element reads can turn plain maps or beans into JsonObject through
 * JsonBase.toJsonCompatible, and optJsonObject turns any failure of that conversion into null.
 */
package com.jd.json;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class JsonArray extends JsonBase implements List<Object>, Serializable, Cloneable, RandomAccess {
    /**
     * Backing store; the List constructor keeps the caller's list itself, so later changes through
     * either reference show in both.
     */
    private final List<Object> list;

    public JsonArray(){
        // Starts with an ArrayList of capacity 10.
        this(10);
    }

    public JsonArray(List<Object> list){
        super();
        this.list = list;
    }

    public JsonArray(int initialCapacity){
        this(new ArrayList<Object>(initialCapacity));
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    public Iterator<Object> iterator() {
        return list.iterator();
    }

    public Object[] toArray() {
        return list.toArray();
    }

    @SuppressWarnings("hiding")
    public <T> T[] toArray(T[] a) {
        return list.toArray(a);
    }

    public boolean add(Object e) {
        return list.add(e);
    }

    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return list.containsAll(c);
    }

    public boolean addAll(Collection<? extends Object> c) {
        return list.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Object> c) {
        return list.addAll(index, c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return list.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return list.retainAll(c);
    }

    @Override
    public void clear() {
        list.clear();
    }

    @Override
    public Object set(int index, Object element) {
        return list.set(index, element);
    }

    @Override
    public void add(int index, Object element) {
        list.add(index, element);
    }

    @Override
    public Object remove(int index) {
        return list.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Override
    public ListIterator<Object> listIterator() {
        return list.listIterator();
    }

    @Override
    public ListIterator<Object> listIterator(int index) {
        return list.listIterator(index);
    }

    @Override
    public List<Object> subList(int fromIndex, int toIndex) {
        return list.subList(fromIndex, toIndex);
    }

    @Override
    public Object get(int index) {
        return list.get(index);
    }

    public JsonObject getJsonObject(int index) {
        Object obj = list.get(index);
        // Elements that are already JsonObject come back as they are; a Map element is converted
        // on each call into a new JsonObject, so changes to the result do not reach the stored
        // element.
        if (obj instanceof JsonObject) return (JsonObject) obj;
        // A list or array element converts to a JsonArray, so this cast throws ClassCastException;
        // a null element gives null.
        return (JsonObject) JsonBase.toJsonCompatible(obj);
    }

    public JsonObject optJsonObject(int index) {
        JsonObject json = null;
        try {
            json = getJsonObject(index);
        } catch (Exception e) {
            if(enabledFlag){
                Log.e("jdjson","parse jsonobject error with index : " + index);
            }
        }
        return json == null ? null : json;
    }

    public Object clone() {
        // Shallow copy: a new ArrayList holds the same element references.
        return new JsonArray(new ArrayList<Object>(this.list));
    }

    public boolean equals(Object o) {
        // Delegates to the backing list, so a JsonArray equals any List with the same elements in
        // the same order, including another JsonArray, because JsonArray is itself a List.
        return list.equals(o);
    }

    public int hashCode() {
        return list.hashCode();
    }
}
