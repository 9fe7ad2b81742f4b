/*
 * Decodes the user's query from the shared holder, gets a JSON response for it from the holder's
 * natural-language helper, and stores that response on the holder wrapped in a query helper.
 */
package com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.query;

import com.zoho.sheet.zia2.interfaceImpl.subtaskimpl.ZiaSubTaskAbstract;
import com.zoho.sheet.zia2.interfaces.ZiaNLHelper;
import com.zoho.sheet.zia2.utils.ZiaHolder;
import com.zoho.sheet.zia2.utils.ZiaParams;
import com.zoho.sheet.zia2.utils.ZiaUtilities;
import com.zoho.sheet.zia2.utils.ziabeans.query.ZiaQueryHelper;

import net.sf.json.JSONObject;

public class ZiaQueryResponder extends ZiaSubTaskAbstract {
	public ZiaQueryResponder(ZiaHolder holder) {
		super(holder);
	}

	@Override
	public void execute() throws Exception {
		ZiaParams ziaParams = holder.getZiaParams();
		String userQuery = ziaParams.getUserQuery();
		userQuery = ZiaUtilities.getDecodedString(userQuery);
		ZiaNLHelper nlHelper = holder.getNlHelper();
		JSONObject queryResponse = nlHelper.getQueryResponse(userQuery);
		// The response parser reads this query helper back from the holder, so it must run after
		// this subtask.
		holder.setQueryHelper(new ZiaQueryHelper(queryResponse));
	}

}
