/*
 * Write-only Parse record for campaign usage events; each setter stages one field under a fixed
 * key on the Parse object.
 */
package com.veltero.core;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("CampaignUsageLog")
public class CampaignUsageLog extends ParseObject {
	
	public void setCampaignId(String campaignId) {
		put("campaignId", campaignId);
	}
	
	public void setType(int type) {
		put("type", type);
	}
	
	public void setSrc(String src) {
		put("src", src);
	}
	
	public void setInstanceCreatedOnClient(Date date) {
		put("instanceCreatedOnClient", date);
	}

}
