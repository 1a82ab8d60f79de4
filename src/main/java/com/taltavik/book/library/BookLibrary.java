/*
 * Lazily created singleton listing the books of the library menu, with a parallel list of their
 * button sprites in the same order. addEntry places each book on a grid and ignores repeated page
 * numbers. The current entry, null until set, is what the music and save actions read.
 */
package com.taltavik.book.library;

import com.taltavik.core.ObjectList;
import com.taltavik.entity.Sprite2;

public class BookLibrary {

    private static BookLibrary instance;

    private BookEntry current;

    private ObjectList<BookEntry> entries;

    private ObjectList<Sprite2> buttons;

    boolean initialized = false;

    private final int bookX = 97;
    private final int bookY = 406;
    private final int pageX = 140;
    private final int pageY = 267;

    private BookLibrary(){
        entries = new ObjectList<BookEntry>();
        buttons = new ObjectList<>();
    }

    public static BookLibrary getInstance(){
        if(instance == null){
            instance = new BookLibrary();
        }
        return instance;
    }

    public void addEntry(int pageNumber, String name, int row, int col, float scale, String status, String titleKey, int id){
        if(!containsEntry(pageNumber)){
            // Grid position: x = col * 140 + 97, y = row * 267 + 406, so row 1, col 2 lands at
            // 377, 673.
            BookEntry entry = new BookEntry(pageNumber, name, (col * pageX) + bookX, (row * pageY) + bookY, scale, status, titleKey, id);
            entries.add(entry);
            this.buttons.add(entry.getButton());
        }
    }

    private boolean containsEntry(int pageNumber){

        boolean contains = false;
        for(int i = 0; i < entries.size(); i++){

            // Scanning also resets each visited button to its entry's stored position, stopping at
            // the first match.
            entries.get(i).getButton().setPosition(entries.get(i).getPosition().x,entries.get(i).getPosition().y);

            if(entries.get(i).getPageNumber() == pageNumber){
                contains = true;
                break;
            }
        }
        return contains;
    }

    public ObjectList<BookEntry> getEntries() {
        return entries;
    }

    public ObjectList<Sprite2> getButtons() {
        return buttons;
    }

    public BookEntry getCurrentEntry() {
        return current;
    }

    public void setCurrentEntry(BookEntry current) {
        this.current = current;
    }

    /**
     * Drops the instance; the next getInstance builds an empty library.
     */
    public static void reset(){
        instance = null;
    }
}
