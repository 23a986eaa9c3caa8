/*
 * SAX callback that collects model settings and texture names from a model description document.
 * On a model element it stores the model and skin file names, an optional scale (default 1), and
 * baseY and facedY. Texture, subTexture and component elements pass their attribute straight to
 * the texture converter.
 */
package com.syratec.android.wow.toon;

import com.syratec.android.common.network.CLog;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class ModelSaxHandler extends HandlerBase   {
  
  TextureConverter converter;
  
  String modelFile,skinFile;
  float scale=1f,baseY,facedY;
 
  public ModelSaxHandler(TextureConverter converter)
  {
	  this.converter=converter;
  }
  
  
  @Override
public void startElement(String name, AttributeList attributes)
		throws SAXException {
	  if(name.equals("model"))
	  {
		  modelFile=attributes.getValue("modelFile");
		  skinFile=attributes.getValue("skinFile");
		  try
		  {
			  // Parsing stops at the first failure, so fields after it keep their earlier values;
			  // a missing baseY or facedY throws because parseFloat rejects null.
			  if(attributes.getValue("scale")!=null) scale=Float.parseFloat(attributes.getValue("scale"));
			  baseY=Float.parseFloat(attributes.getValue("baseY"));
			  facedY=Float.parseFloat(attributes.getValue("facedY"));
		  }
		catch(Exception e)
		{
			CLog.e(e);
		}
	  }
	  
	  if(name.equals("texture") || name.equals("subTexture"))
	  {
		  converter.addTexture(attributes.getValue("file"));
	  }
	 
	  if(name.equals("component"))
	  {
		  String n=attributes.getValue("n");
		  converter.setComponent(n);
	  }
	   
}


}
