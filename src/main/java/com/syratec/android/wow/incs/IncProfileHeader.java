/*
 * Fills the profile header from a CharacterProfile through the IncCommons helpers: faction
 * background, name, realm, level line and portrait.
 */
package com.syratec.android.wow.incs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.R;
import com.syratec.wow.metier.CharacterProfile;

public class IncProfileHeader extends IncCommons {

	public IncProfileHeader(Activity activity) {
		super(activity);
	}

	public void setPortrait(Bitmap portrait) {
		setImageView(R.id.profile_header_portrait, portrait);
	}

	public void fill(CharacterProfile theChar) {
		if (theChar.getFaction() == null) {
			CLog.e("ProfileHeader", "Attention faction=null (ProfileActivity)");
		}

		// Only the exact lowercase "horde" selects the Horde header; any other value, null
		// included, gets the Alliance one.
		int resourceHeader = "horde".equals(theChar.getFaction()) ? R.drawable.header_horde
				: R.drawable.header_alliance;
		final RelativeLayout hearder = (RelativeLayout) findViewById(R.id.profile_header);
		hearder.setBackgroundResource(resourceHeader);

		setTextView(R.id.profile_header_name, theChar.getName());
		String realm = theChar.getRealm();
		if (realm != null) {
			realm = realm.toUpperCase();
		}
		// A null realm is shown as an empty string by setTextView.
		setTextView(R.id.profile_header_realm, realm);
		// Level 85, race "Troll" and class "Mage" give "85 Troll Mage".
		setTextView(R.id.profile_header_level_class, String.format(
				"%s %s %s", theChar.getLevel(), theChar.getRaceName(),
				theChar.getClassName()));

		// If no image comes back, the earlier portrait stays in place.
		setPortrait(Network.getImage(getActivity(),
				theChar.getBaseUrl() + theChar.getPortraitUrl()));
	}
}
