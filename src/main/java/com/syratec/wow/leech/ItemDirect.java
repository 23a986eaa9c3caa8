/*
 * Scrapes an item page line by line into an Item, filling the one given to the constructor or a
 * new one. It first scans for the breadcrumb trail to get the weapon flag, type and slot. It stops
 * at the title block to read name and quality, then reads icon and HTML description from the next
 * div. Last comes an optional source tab whose table rows become Item.Source entries. The language
 * and numeric id taken from the URL at construction feed setUrl once the title is reached.
 */
package com.syratec.wow.leech;

import com.syratec.common.HTMLEntities;
import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.common.parse.HtmlParser;
import com.syratec.common.parse.IElement;
import com.syratec.wow.metier.Item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ItemDirect extends AbstractItemLeecher {
	
	/**
	 * Item to fill; left null by the URL-only constructor, in which case parse creates one.
	 */
	private Item item = null;
	private String lang;
	private int id;

	public ItemDirect(ICache cache, Item item, String fullUrl) {
        super(cache, fullUrl);
        this.item = item;
        
        // The language is the text between "/wow/" and "/item". The id is whatever follows
        // "/item/" and must parse as an int, or the constructor throws NumberFormatException.
        this.lang = StringUtils.between(fullUrl, "/wow/", "/item");
        this.id = Integer.parseInt(StringUtils.after(fullUrl,"/item/"));
	}
	
	public ItemDirect(ICache cache, String fullUrl) {
        super(cache, fullUrl);
        this.lang = StringUtils.between(fullUrl, "/wow/", "/item/");
        this.id = Integer.parseInt(StringUtils.after(fullUrl,"/item/"));
	}

	@Override
	protected String getBaseUrl() {
        return getFullUrl();
	}
    
    @Override
    protected Item parse(InputStream is) throws LeechService.ParseException, IOException, LeechService.NetworkException {
        // Reusing the caller's Item lets a partly known object be completed in place rather than
        // replaced.
        if(item == null) {
        	item = new Item();
        }
		BufferedReader lines = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
		
		String line;
        while(true) {
        	line = lines.readLine();
        	// Reaching end of stream before any title block means the page could not be read at
        	// all.
        	if (line == null) {
        		// fin de page sans bloc de titre : erreur de lecture
        		throw new LeechService.ParseException(null);
        	}
        	if (line.contains("content-trail")){
        		// readNode consumes the following lines of the trail, so the scan resumes after
        		// it.
        		IElement ol = HtmlParser.readNode(lines);
        		try {
					// The fourth trail entry's link ending in "=2" marks a weapon. Any missing
					// node raises NullPointerException, and null is returned to mean no usable
					// item.
					this.item.setWeapon(ol.get("li",3).get("a").attribute("href").endsWith("=2"));
				} catch (NullPointerException e) {
					// fil d'Ariane incomplet : pas d'objet exploitable
					return null;
				}
   				int typeIndex = 4;
        		// A seven-entry trail has an extra subtype at index 4, which pushes the slot entry
        		// to index 5. The subtype is kept unless its link ends with "ClassId=0".
        		if (ol.getNodeList("li").length == 7) {
	        		typeIndex = 5;
	        		IElement itemTypeA = ol.get("li",4).get("a");
	        		if(!itemTypeA.attribute("href").endsWith("ClassId=0")) {
	        			this.item.setType(itemTypeA.getText().trim());
	        		}
        		}
        		IElement li = ol.get("li", typeIndex);
        		this.item.setSlotName(li.getText().trim());
        		// The slot number comes from the link: the int after "invType=", else the weapon
        		// or buckler constant for "classId=2&" or "classId=4&". Any failure leaves the
        		// slot unset without error.
        		try {
					String attr = li.get("a").attribute("href");
					if (attr.contains("invType=")) {
						String slotUrl = StringUtils.after(attr, "invType=");
						this.item.setSlot(Integer.parseInt(slotUrl));
					} else if (attr.contains("classId=2&")) {
						this.item.setSlot(Item.SLOT_WEAPON);
					} else if (attr.contains("classId=4&")) {
						this.item.setSlot(Item.SLOT_BUCKLER);
					}
				} catch (Exception e) {}
        	}
        	// The title line stays in `line`, and the icon search below starts from it.
        	if (line.contains("<div class=\"title")) {
				break;
        	}
        }
        this.item.setUrl(this.lang, this.id);
        IElement divh2 = HtmlParser.readNode(lines);
        this.item.setName(divh2.getText());
        String divClass = divh2.attribute("class");
        // Quality is only the class attribute's last character, so it is a single digit. A class
        // ending in "4" gives quality 4.
        String lastCar = divClass.substring(divClass.length()-1);
        this.item.setQuality(Integer.parseInt(lastCar));
        
        // Récupération de l'icone
        while(!line.contains("/div")){
        	// Lines are skipped until one mentions "/div"; if the title line already does, none is
        	// read. End of stream here is a parse error.
        	line = lines.readLine();
        	if (line == null)
        		throw new LeechService.ParseException(null);
        }
        IElement div = HtmlParser.readNode(lines);
        String iconSpan = div.get("span").attribute("style");
        // The icon name is the part of the span's style between "/56/" and ".jpg".
        this.item.setIconName(StringUtils.between(iconSpan, "/56/", ".jpg"));
        String htmlContent = div.getHtmlContent();
        // Keeping only what follows the first closing span drops the icon span from the stored
        // description.
        htmlContent = StringUtils.after(htmlContent,"</span>");
    	this.item.setHtmlDescription(htmlContent);
        
        // Si présence de la box de source : il faut tomber sur </span
    	while(line != null && !line.contains("</span")){
        	line = lines.readLine();
        }
        // The source part is optional. Any exception in this block is swallowed, and the item is
        // returned with the sources added so far.
        try {
	        IElement a = HtmlParser.readNode(lines).get("li").get("a");
	        // The source type is the tab id after "tab-", and its label is the link text before
	        // "(". The disenchant tab is not recorded as a source.
	        String type = StringUtils.after(a.attribute("id"),"tab-");
	        String typeDesc = StringUtils.before(a.getText(),"(");
	        if (!type.equals("disenchantItems")) {
	            this.item.setSourceType(type);
	            this.item.setSourceTypeDesc(typeDesc.trim());
	            while(!line.contains("table full-width")){
	            	line = lines.readLine();
	            }
	            IElement table = HtmlParser.readNode(lines);
	            // Column layout per source type: name in column 0 and location in column 2 by
	            // default, or column 3 for creature drops and quest rewards. Only creature drops
	            // have a frequency column (4); -1 means none.
	            int nameIdx = 0;
	            int locationIdx = 2;
	            int freqIdx = -1;
	        	if (type.equals("dropCreatures")) {
	        		locationIdx = 3;
	        		freqIdx = 4;
	        	}
	        	if (type.equals("rewardFromQuests")) {
	        		locationIdx = 3;
	        	}
				for(IElement tr : table.get("tbody").getNodeList("tr")){
	            	Item.Source source = new Item.Source();
	        		IElement tdName = tr.get("td",nameIdx);
	        		String fansite = tdName.get("a").attribute("data-fansite");
	        		// data-fansite is pipe-separated: field 0 is the type, field 1 the numeric id,
	        		// and an optional field 2 the name. With fewer than three fields the span text
	        		// is the name. Example: "a|12|b" gives type "a", id 12, name "b".
	        		String[] st = fansite.split("\\|");
	        		source.setDataFansite(fansite);
	        		source.setName(HTMLEntities.unhtmlentities(st.length>2?st[2]:tdName.get("span").getText().trim()));
	        		source.setType(st[0]);
	        		source.setId(Integer.parseInt(st[1]));
	        		IElement tdLocation = tr.get("td",locationIdx);
	        		source.setLocation(HTMLEntities.unhtmlentities(tdLocation.getText().trim()));
	        		// The zone id is the second pipe field of the location link's data-fansite.
	        		source.setZone(Integer.parseInt(tdLocation.get("a").attribute("data-fansite").split("\\|")[1]));
	        		if (freqIdx >= 0) {
		            	IElement tdFreq = tr.get("td",freqIdx);
		        		source.setFrequencyDesc(tdFreq.getText().trim());
		        		// The frequency color is the integer after "-d" in the span's class.
		        		source.setFrequencyColor(Integer.parseInt(StringUtils.after(tdFreq.get("span").attribute("class"),"-d")));
	        		}
					this.item.addSource(source);
				}
	        }
		} catch (Exception ex) { }
        return this.item;
    }
        
        
    
}
