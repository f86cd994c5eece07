package unnamed;

/** An invisible row: zero height, never focused. */
public class HiddenItem extends ContactItem {
    public HiddenItem() { setFocusable(false); }

    public int layout(int availWidth) {
        width = (short) availWidth;
        // Zero height keeps the row in the list without taking any space.
        return height = 0;
    }
}
