/*
 * Declares, for a tag that has an id, a String scripting variable named by that id and available
 * from the tag's start onward.
 */
package bias.jsp.tagext;

import jakarta.servlet.jsp.tagext.TagData;
import jakarta.servlet.jsp.tagext.TagExtraInfo;
import jakarta.servlet.jsp.tagext.VariableInfo;

public class BIASTagTEI extends TagExtraInfo {
	public BIASTagTEI() {
		super();
	}
	public VariableInfo[] getVariableInfo(TagData data) {
		if (data.getId() != null) {			
			VariableInfo info1 = new VariableInfo(
			data.getAttributeString("id"),
			"java.lang.String", 
			true,
			VariableInfo.AT_BEGIN
 			);
 			
			VariableInfo info[] = { info1 };
			return info;
		} else {
			// Without an id, no variable is declared.
			return new VariableInfo[0];
		}
	}
}
