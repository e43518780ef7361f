/**
 * One inventory row: an item id of ItemTable.items and how many the party holds.
 */
public class ListEntry {
    short itemId;
    int count;

    ListEntry(short itemId, int count) {
        this.itemId = itemId;
        this.count = count;
    }
}
