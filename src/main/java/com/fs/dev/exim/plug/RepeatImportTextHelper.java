/*
 * Lets the importer run several rounds over the same text row, with listed columns read from
 * fields further to the right in each later round. notifyRepeat asks for another round while the
 * round number is below REPEATED_ROUND. From round two on, notifyImport shifts each SHIFT_COLUMNS
 * column by SHIFT_COLUMN fields per round.
 */
package com.fs.dev.exim.plug;

import com.fs.dev.exim.ImportEvent;
import com.fs.dev.exim.ImportExpress;
import com.fs.dev.exim.ImportListener;
import com.fs.dev.exim.RepeatEvent;
import com.fs.dev.exim.RepeatableInterface;
import com.fs.dev.exim.TbData;
import com.fs.dev.exim.util.ItemElement;

import java.util.Map;
import java.util.StringTokenizer;

public class RepeatImportTextHelper implements ImportListener, RepeatableInterface {
	
	public void notifyImport(ImportEvent event) {
		
		ImportExpress ime = (ImportExpress) event.getOwner();
		String[] fields = (String[]) event.getDatas();
		ItemElement item = (ItemElement) ime.getProperties().get("ItemElement");
		Map prop = item.getProperties();
		TbData data = (TbData) event.getSource();
		if (data == null) return;
		
		if(event.getRound() > 1 && fields != null) {
			int shift = 0;
			String sled = (String) prop.get("SHIFT_COLUMN");
			if(sled != null) {
				shift = Integer.parseInt(sled);
			}
			if(shift > 0) {
				String shifts = (String) prop.get("SHIFT_COLUMNS");
				if(shifts != null) {
					StringTokenizer token = new StringTokenizer(shifts, ",");
					while(token.hasMoreElements()) {
						String colstr = token.nextToken();
						int col = Integer.parseInt(colstr);
						if(col == (event.getColumn() + 1)) {
							// The source field is at 0-based col - 1 + shift × (round - 1), so
							// column 2 with a shift of 3 in round 3 reads fields[7]. An index past
							// the row leaves the value unchanged, and an empty field falls back to
							// user data.
							int index = col - 1 + shift * (event.getRound() - 1);
							if(index < fields.length) {
								String value = fields[index];
								if(value != null && value.length() > 0) {
									data.setValue(value);
								}else {
									data.setValue(data.getUserData());
								}
							}
							break;
						}
					}
				}
			}
		}
		
	}
	
	public boolean notifyRepeat(RepeatEvent event) {
		
		ImportExpress ime = (ImportExpress) event.getOwner();
		ItemElement item = (ItemElement) ime.getProperties().get("ItemElement");
		Map prop = item.getProperties();
		String repeated = (String) prop.get("REPEATED_ROUND");
		if(repeated != null) {
			int repeater = Integer.parseInt(repeated);
			// With REPEATED_ROUND=3, rounds 1 and 2 return true and round 3 returns false; without
			// the setting there is no repeat.
			if(event.getRound() < repeater) {
				return true;
			}
		}
		return false;
		
	}
	
}
