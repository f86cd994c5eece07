/*
 * Builds an editable row for a ContactItem. A null contact gives a one-line "Select All" row with
 * the placeholder icon; otherwise the row has two lines showing the contact's name, its subtitle
 * and its icon.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class InputItem extends BaseItem {

	public ContactItem item;

	public final Image getIcon() {	
		return item == null ? Icons.placeholder : item.getIconImage();
	}

	public InputItem(AppContext owner, ContactItem contact) {
		super(owner);
		item = contact;
		editable = true;
		
		if (contact == null) {
			super.setTitle(Localizer.get("Select All"));
			super.setAttribute("maxLines", 1);
			setAttribute("minLines", 1);
		} else {
			super.setTitle(contact.getName());
			super.setText(contact.getSubtitle());
			super.setAttribute("maxLines", 2);
			setAttribute("minLines", 2);
		}
	}

}
