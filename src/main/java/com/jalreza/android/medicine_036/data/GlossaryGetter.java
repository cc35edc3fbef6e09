/*
 * Turns glossary and article text from the database into HTML for display. getGlossary loads one
 * glossary description, restores doubled quotes, then runs parseIlinks, parseVideoAndGallery,
 * parseImgSources and parseTableSources in that order and appends the closing body and html tags.
 * getDescriptionGlossaryText does the same for an article description but skips the image and
 * table passes. Neither result carries the opening markup; getHeader supplies it. Image layout,
 * media boxes and the header all switch on the static MedicineActivity.is_large_screen flag, and
 * parseIlinks shares two caller-owned sets across calls so each topic id reaches the database at
 * most once.
 */
package com.jalreza.android.medicine_036.data;

import android.content.Context;
import android.database.Cursor;

import com.gesund.android.medicine_036.R;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.views.sdk.Settings;
import com.jalreza.android.medicine_036.views.video.VideoTableView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlossaryGetter {
	private Context mContext;
	
	/**
	 * Page head for small screens, with images capped at 280px. Its single %d takes the font size,
	 * so any literal percent sign added to this CSS would have to be written as %%.
	 */
	private static final String header = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"  \"http://www.w3.org/TR/html4/strict.dtd\">" +
			"<html lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
			"<style type=\"text/css\" media=\"screen\">img {\tmax-width:280px;}" +
			"body {" +
			"\tbackground-color:transparent;" +
		"\tfont-family:Helvetica Neue;" +
			"\tfont-size:%dpx;" +
			"}" +
			"table th {" +
			"\tborder-bottom:3px solid #8ed440;" +
			"\ttext-align:left;" +
			"}" +
			"table td {" +
			"\tborder-bottom:1px solid #8ed440;" +
			"\ttext-align:left;\tword-break:break-all;" +
			"}" +
			".TABELLEN_KOPF {" +
			"\tborder-bottom:2px; height:50px;" +
			"\ttext-align:left;}" +
			"label {" +
			"\tdisplay:block;" +
			"\tfont-style:italic;" +
			"}" +
			"sublabel { font-style:italic; }" +
			"description {" +
			"\tdisplay:none;}" +
			"</style><script type=\"text/javascript\">" +
			"$(document).ready(function() " +
			"{});" +
			"</script>" +
			"</head><body>"; 
	
	/**
	 * Page head for large screens, with images capped at 700px. It styles the immmg wrapper divs
	 * that parseImgSourcesLarge puts around each image so they float side by side with their
	 * captions.
	 */
	private static final String header_land = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"  \"http://www.w3.org/TR/html4/strict.dtd\">" +
			"<html lang=\"en\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
			"<style type=\"text/css\" media=\"screen\">img {\tmax-width:700px;}" +
			".immmg { float:left; margin-right:10px; margin-bottom:15px; }" +
			".immmg img { display:block; }" +
			".immmg label { display:block; margin-top:3px; font-style:italic; }" +
			".immmg sublabel { font-style:italic; }" +
			"body {" +
			"\tbackground-color:transparent;" +
			"\tfont-family:Helvetica Neue;" +
			"\tfont-size:%dpx;" +
			"}" +
			"table th {" +
			"\tborder-bottom:3px solid #8ed440;" +
			"\ttext-align:left;" +
			"}" +
			"table td {" +
			"\tborder-bottom:1px solid #8ed440;" +
			"\ttext-align:left;" +
			"}" +
			".TABELLEN_KOPF {" +
			"\tborder-bottom:2px; height:50px;" +
			"\ttext-align:left;}" +
			"label {" +
			"\tdisplay:block;" +
			"\tfont-style:italic;" +
			"}" +
			"sublabel {" +
			"\tfont-style:italic;" +
			"}" +
			"description {" +
			"\tdisplay:none;" +
			"}" +
			"</style>" +
			"<script type=\"text/javascript\">" +
			"$(document).ready(function() " +
			"{});" +
			"</script>" +
			"</head><body>"; 

	/**
	 * Fills the font height into the matching head template, so a font height of 16 gives
	 * font-size:16px. The caller must put this before the body text built by the other methods,
	 * because those methods only add the closing tags.
	 */
	public static String getHeader(Settings sets){
		int fontSize = sets.getFontHeight();
		
		return String.format( (MedicineActivity.is_large_screen?header_land:header), fontSize);
	}
	
	private static String videoReplacement = "<a href='video://%s'  style='text-decoration: none; color: #0195d1;'>" +
	"<div style='background:#ffffff;'>" +
	"<div style='float:left;position:relative;margin:0px 0px 15px 0px;'>" +
		"<IMG SRC='%s' ALT='[Video ]' ALIGN=LEFT style='margin: 5px 5px 5px 5px;width:160px;height:100px;'></IMG>" +
		"<IMG SRC='file:///android_asset/video_preview_pic.png' ALT='[Preview]' style='position:absolute;top:50%%;left:50%%;width:45px;height:45px;margin-left: -22px;margin-top: -22px;'></IMG>" +
	"</div>" +
		"<div style='padding:10px 10px 5px 0px; '><font size='+1'><b>%s</b></font></div>" +
	"</br>" +
	"<div style='padding:0px 10px 5px 0px;margin-left: 170px; '>%s</div>" +
	"<p style='clear:both'></p></div></a></div>";
	
	/**
	 * Takes the same four arguments as the small-screen box but uses a 260x200 preview with a 77px
	 * icon. The description is shifted to 270px so it clears the wider image.
	 */
	private static String videoReplacementLand = "<a href='video://%s'  style='text-decoration: none; color: #0195d1;'>" +
		"<div style='background:#ffffff;'>" +
		"<div style='float:left;position:relative;margin:0px 0px 15px 0px;'>" +
			"<IMG SRC='%s' ALT='[Video ]' ALIGN=LEFT style='margin: 5px 5px 5px 5px;width:260px;height:200px;'></IMG>" +
			"<IMG SRC='file:///android_asset/video_preview_pic.png' ALT='[Preview]' style='position:absolute;top:50%%;left:50%%;width:77px;height:77px;margin-left: -38px;margin-top: -38px;'></IMG>" +
		"</div>" +
			"<div style='padding:10px 10px 5px 0px; '><font size='+1'><b>%s</b></font></div>" +
		"</br>" +
		"<div style='padding:0px 10px 5px 0px;margin-left: 270px; '>%s</div>" +
		"<p style='clear:both'></p></div></a></div>";
	
	private static String galleryReplacement = 
		"<a href='gallery://%d'  style='text-decoration: none; color: #10324b;'>" +
		"<div style='background:#dbeaef;'>" +
		"<div style='float:left;position:relative;margin:0px 0px 15px 0px;'>" +
		"<IMG SRC='%s' ALT='[Video ]' ALIGN=LEFT style='margin: 5px 5px 5px 5px;'></IMG>" +
		"<IMG SRC='file:///android_asset/gallery_preview_pic.png' ALT='[Preview]' style='position:absolute;top:50%%;left:50%%;width:50px;height:44px;margin-left: -22px;margin-top: -22px;'></IMG>" +
		"</div>" +
		"<div style='padding:10px 10px 5px 0px; '><font size='+1'><b>%s</b></font></div>" +
		"</br>" +
		"<div style='padding:0px 10px 5px 0px; '>%s</div>" +
		"<p style='clear:both'></p>" +
		"</div>" +
		"</a>" +
		"</div>";
	
	public GlossaryGetter(Context context){
		mContext = context;
	}
	
	
	/**
	 * Builds a script that starts the gallery when the DOM is ready, followed by one imageElement
	 * div per image. In each div the description serves as both heading and paragraph, and the
	 * path is used for both the full image and the thumbnail.
	 */
	private static String createGallery2(VideoTableView.GalleryItem galleryItem){
		StringBuilder sb = new StringBuilder();
		sb.append("<script type='text/javascript'>");
		sb.append("function startGallery() {");
		sb.append("\tvar myGallery = new gallery($('myGallery'), {");
		sb.append("\t\ttimed: true");
		sb.append("\t});");
		sb.append("}");
		sb.append("window.addEvent('domready',startGallery);");
		sb.append("</script>");
		sb.append("<div class='content'><div id='myGallery'>");
		
		for (VideoTableView.GalleryImageItem imageItem : galleryItem.galleryImageItems){
			sb.append(String.format("<div class='imageElement'><h3>%s</h3><p>%s</p><a href='#' title='open image' class='open'></a><img src='%s' class=''full' /><img src='%s' class='thumbnail' /></div>", 
							imageItem.img_descr, imageItem.img_descr, imageItem.img_path, imageItem.img_path)); 
		}
	
		sb.append("</div></div>");
		
		return sb.toString();
	}
	@SuppressWarnings("unused")
	private static String createGallery3(VideoTableView.GalleryItem galleryItem){
		StringBuilder sb = new StringBuilder();
		sb.append("<script type='text/javascript'>");
		sb.append("var viewer = new PhotoViewer();");
		
		sb.append("<div class='content'><div id='myGallery'>");
		
		for (VideoTableView.GalleryImageItem imageItem : galleryItem.galleryImageItems){
			sb.append(String.format("viewer.add('%s');", imageItem.img_path)); 
		}
		sb.append("</script> \t<a href='javascript:void(viewer.show(0))'>Slideshow</a>");
	
		
		return sb.toString();
	}
	
	/**
	 * Returns null when the query finds no row, when the stored description is under 20
	 * characters, or when anything throws. Only otherwise does it return the fully processed HTML.
	 */
	public String getGlossary(Article article, int glossaryID, DbWork db, HashSet<Integer>existingTopics, HashSet<Integer>missingTopics, boolean bLastGlossary){
		String s = null; 
		String ret = "";
		Cursor c = null;
		try{
			StringBuilder text = new StringBuilder();
		
			
				String query = "select description from glossary where id = " + glossaryID + " AND " + MedicineActivity.getWhereLocaleQ();
				c = db.executeQuery(query);
				String contentFromDB = null;
				if ((c!=null)&&(c.moveToFirst())){
					// The stored text has its quotes doubled. For example, "" becomes " and ''
					// becomes ' before any pattern runs, so the double-quoted attribute patterns
					// later on can match.
					contentFromDB = c.getString(0).replaceAll("\"\"", "\"").replaceAll("''", "'");
					text.append(contentFromDB);
					
					// The order matters. The video and gallery boxes write their image sources as
					// SRC='…' in upper case with single quotes. The case-sensitive src=" pattern
					// in parseImgSources therefore leaves them alone even though it runs after
					// them.
					ret = parseIlinks(text.toString(), db, existingTopics, missingTopics);
					ret = parseVideoAndGallery(ret, db);
						ret = parseImgSources(ret);
					ret = parseTableSources(ret);
					ret = ret.concat("</body></html>");
				}
				if (c!=null)
					c.close();
				//glossaries that are missing or too short are not shown
				if ((contentFromDB == null) || (contentFromDB.length() < 20))
					s = null;
				else
					s = ret;
		}catch (Exception ex){
			// s is still null at this point, so a failure in any pass, such as a malformed id in
			// parseIlinks, makes the whole glossary count as missing.
			ex.printStackTrace();
			if (c!=null)
				c.close();
		}

		return s;
	}
	
	/**
	 * Unlike getGlossary, this applies no minimum length and does not rewrite image sources or
	 * tables. It keeps any text that remains after the link, video and gallery passes.
	 */
	public String getDescriptionGlossaryText( Article article, DbWork db, HashSet<Integer>existingTopics, HashSet<Integer>missingTopics){
		String ret = article.description.replaceAll("\"\"", "\"").replaceAll("''", "'");
		ret = parseIlinks(ret, db, existingTopics, missingTopics);
		ret = parseVideoAndGallery(ret, db);
		ret = ret + "</body></html>";
		return ret;
	}
	
	
	/**
	 * Example: <ilink id="42" >Herz</ilink> becomes an anchor whose href carries 42 if topic 42
	 * has a glossary, and plain Herz if it does not. An id already in existingTopics or
	 * missingTopics is decided without a query, and each newly queried id is added to one of the
	 * two sets. This is why callers should pass the same sets across pages.
	 */
	public String parseIlinks(String origStr, DbWork db, HashSet<Integer>existingTopics, HashSet<Integer>missingTopics){
		
		Pattern pattern = Pattern.compile("<ilink id=\"(\\d*)\" >(.+?)</ilink>");
		Matcher matcher = pattern.matcher(origStr);
		
		StringBuffer sb = new StringBuffer(origStr.length() +20);
		while (matcher.find()) {
			Integer id = Integer.parseInt(matcher.group(1));
			if (existingTopics.contains(id)){
				matcher.appendReplacement(sb,
			            "<a href=\"http://$1\">$2</a>");
				continue;
			}
			if (missingTopics.contains(id)){
				matcher.appendReplacement(sb,
			            "$2");
				continue;
			}
			boolean present = false;
			
			//the link is kept only if a glossary exists for the topic
			Cursor c = db.executeQuery("select id from glossary where topic==" + id + " AND " + MedicineActivity.getWhereLocaleQ() +";");
			if (c!=null){
				if (c.getCount()>0)
					present = true;
				else
					present = false;

				c.close();
			}
			
			if (present){
				matcher.appendReplacement(sb,
			            "<a href=\"http://$1\">$2</a>");
				existingTopics.add(id);
			}
			else{
				matcher.appendReplacement(sb,
			            "$2");
				missingTopics.add(id);
				
			}
		}
		matcher.appendTail(sb);
		
		return sb.toString();
	}
	
	
	/**
	 * Videos are replaced before galleries. Each pass matches only its own parameter type, so
	 * their order does not change the result.
	 */
	public String parseVideoAndGallery(String origStr, DbWork db){
		String ret = parseVideo(origStr, db);
		ret = parseGallery(ret, db);
		return ret;
	}


	//replaces the video objects in the text by links with a preview image
	public String parseVideo(String origStr, DbWork db){
		
		// The tempered part (?!</onmeda_object>) keeps the id parameter inside the same object, so
		// an id from a later object is never paired with an earlier type. Since . does not match
		// line breaks, an object that spans several lines is not replaced. Objects whose type is
		// not video_link are matched but copied through unchanged.
		String pat = "<onmeda_object type=\"(.+?)\"(?:(?!</onmeda_object>).)*?<param type=\"id\" >(\\d*)</param>.*?</onmeda_object>";
		Pattern pattern = Pattern.compile(pat);
		Matcher matcher = pattern.matcher(origStr);
		
		StringBuffer sb = new StringBuffer(origStr.length() +20);
		while (matcher.find()) {
			String tag = matcher.group(1);
			Integer content_id = Integer.parseInt(matcher.group(2));
			if ("video_link".equals(tag)){
				VideoTableView.VideoItem videoItem = null;
				final String VIDEO_QUERY = "SELECT id, title, video_url, image_path, description, shrt_teaser from video WHERE id=%d";
				final String query = String.format(VIDEO_QUERY, content_id);
				Cursor data = db.executeQuery(query);
				if ((data!=null)&&(data.moveToFirst())){
					videoItem = new VideoTableView.VideoItem();
					videoItem.id = data.getInt(0);
					videoItem.title = data.getString(1);
					videoItem.video_url = data.getString(2);
					videoItem.image_path = data.getString(3);
					videoItem.description = data.getString(4);
					videoItem.shrt_teaser = data.getString(5);
				}
				if (data!=null)
					data.close();
				if (videoItem!=null){
					String video_name = mContext.getString(R.string.video)  + " " + videoItem.title;
					String video_descr = videoItem.description;
					String video_url = videoItem.video_url.substring(7);
					String video_preview = videoItem.image_path;
					
					String replmnt;
					if (MedicineActivity.is_large_screen)
						replmnt = String.format(videoReplacementLand, video_url, video_preview, video_name, video_descr);
					else
						replmnt = String.format(videoReplacement, video_url, video_preview, video_name, video_descr);

					// Quoted, so a "$" or "\" in a title or description from the database stays text.
					matcher.appendReplacement(sb, Matcher.quoteReplacement(replmnt));
				}else{
					// An object that points to a missing video row is removed completely instead
					// of being left as raw markup.
					matcher.appendReplacement(sb, "");//no video with this id
				}
			}
		}
		matcher.appendTail(sb);
		
		
		String s = sb.toString();
		
		return s;
		
	}
	
	
	
	//replaces the gallery objects in the text by links with a preview image
	public String parseGallery(String origStr, DbWork db){
		
		// Works like the video pattern but captures a galleryid parameter. Only objects of type
		// img_gallery_link are rewritten.
		String pat = "<onmeda_object type=\"(.+?)\"(?:(?!</onmeda_object>).)*?<param type=\"galleryid\" >(\\d*)</param>.*?</onmeda_object>";
		Pattern pattern = Pattern.compile(pat);
		Matcher matcher = pattern.matcher(origStr);
		
		StringBuffer sb = new StringBuffer(origStr.length() +20);
		while (matcher.find()) {
			String tag = matcher.group(1);
			Integer content_id = Integer.parseInt(matcher.group(2));
			if ("img_gallery_link".equals(tag)){
				VideoTableView.GalleryItem galleryItem = null;
				final String GALLERY_QUERY = "SELECT id, title, preview_img, preview_headline, preview_descr from gallery WHERE id=%d";
				final String query = String.format(GALLERY_QUERY, content_id);
				Cursor data = db.executeQuery(query);
				if ((data!=null)&&(data.moveToFirst())){
					galleryItem = new VideoTableView.GalleryItem();
					galleryItem.id = data.getInt(0);
					galleryItem.title = data.getString(1);
					galleryItem.preview_img = data.getString(2);
					galleryItem.preview_headline = data.getString(3);
					galleryItem.preview_descr = data.getString(4);
					
					// The full image list is loaded and attached to the item, but the replacement
					// box below uses only the preview fields.
					ArrayList<VideoTableView.GalleryImageItem> imageItems = new ArrayList<VideoTableView.GalleryImageItem>();
					galleryItem.galleryImageItems = imageItems;
					final String galleryImgQuery = "SELECT img_path, img_descr from gallery_image WHERE gallery_id=%d";
					final String queryGallery = String.format(galleryImgQuery, content_id);
					Cursor c = db.executeQuery(queryGallery);
					if ((c!=null)&&(c.moveToFirst())){
						do{
							VideoTableView.GalleryImageItem imgItem = new VideoTableView.GalleryImageItem();
							imgItem.img_path = c.getString(0);
							imgItem.img_descr = c.getString(1);
							imageItems.add(imgItem);
							
						}while(c.moveToNext());
						
					}
					if (c!=null)
						c.close();
				}
				if (data!=null)
					data.close();
				if (galleryItem!=null){
					String name = mContext.getString(R.string.bildergalerie)  + " " + galleryItem.preview_headline;
					String descr = galleryItem.preview_descr;
					String img = galleryItem.preview_img;
					String replmnt = String.format(galleryReplacement, content_id, img, name, descr);
					
					matcher.appendReplacement(sb, Matcher.quoteReplacement(replmnt));
				}else{
					matcher.appendReplacement(sb, "");//no gallery with this id
				}
			}
		}
		matcher.appendTail(sb);
		
		
		String s = sb.toString();
		
		return s;
		
	}
	
	
	public String parseImgSources(String origStr){
		return (MedicineActivity.is_large_screen?parseImgSourcesLarge(origStr):parseImgSourcesPhone(origStr));
	}
	
	
	/**
	 * Only src values made of word characters, hyphens and dots are prefixed with the image host.
	 * A value containing a slash or colon, such as an already absolute address, does not match and
	 * stays as it is. The onerror handler hides images that fail to load.
	 */
	public String parseImgSourcesPhone(String origStr){
		Pattern pattern = Pattern.compile("src=\"([\\w\\-_0-9.]*)\"");
		Matcher matcher = pattern.matcher(origStr);

		StringBuffer sb = new StringBuffer(origStr.length() +20);
		while (matcher.find()) {
			matcher.appendReplacement(sb,
		            "src=\"http://images.example/$1\" onerror=\"this.style.display='none';\"");
		}
		matcher.appendTail(sb);
		
		
		origStr = sb.toString();
		
		
		// This is case-insensitive and keeps the quote that precedes the value. For example,
		// ALIGN='right' becomes ALIGN='center', so images on narrow screens are not pushed to the
		// edge.
		origStr = origStr.replaceAll("(?i)(align=[\"']?)right", "$1center");
		origStr = origStr.replace("<img_pop", "<img");
		return origStr;
		
	}
	
	/**
	 * Splitting on <img leaves everything before the first image in piece 0, which is copied
	 * unchanged, and each later piece starts just after its own <img. Renaming img_pop first makes
	 * those tags split the same way.
	 */
	public String parseImgSourcesLarge(String origStr){
		origStr = origStr.replace("<img_pop", "<img");
		
		StringBuffer sbb = new StringBuffer(origStr.length() +50);
		
		// The width is picked up only when it comes right after a bare file name in src. For
		// example, src="a.jpg" width="300" yields 300, and that becomes style="width:300px;" on
		// the wrapper div.
		Pattern pat = Pattern.compile("src=\"[\\w\\-_0-9.]*\"\\s+width=\"([\\d]+)\"");
		Matcher m = null;
		String str = "";
		//every image is wrapped in a div of class immmg, which gets the width of the image if given
		String[] splits = origStr.split("<img");
		for (int i=0;i<splits.length;++i){
			if (i==0){
				sbb.append(splits[0]);
				continue;
			}
			m = pat.matcher(splits[i]);
			String imgW = null;
			if (m.find()){
				imgW = m.group(1);
			}
			
			boolean singleImgTag = false;

			// A piece without </img> is treated as a self-closing tag, so its wrapper div has to
			// be closed after the first />.
			if (splits[i].indexOf("</img>") == -1)
				singleImgTag = true;
			else
				singleImgTag = false;
			
			// This is the same rewrite as on phones, except that whitespace is also allowed inside
			// the file name here.
			str = splits[i].replaceFirst("src=\"([\\w\\-_0-9.\\s]*)\"", "src=\"http://images.example/$1\" onerror=\"this.style.display='none';\"");
			String divStr;
			if (imgW!=null)
				divStr = String.format("<div class=\"immmg\" style=\"width:%spx;\"><img",imgW);
			else
				divStr = "<div class=\"immmg\"><img";
				
			if (singleImgTag == false){
				sbb.append(divStr);
				sbb.append(str.replaceFirst("</img>", "</img></div>"));
			}
			else{
				// %s inserts the opening div and the <img that the split removed, while $1 is left
				// for replaceFirst to restore the text up to the first />. For example, src="…"/>
				// becomes <div class="immmg"><img src="…"/></div>.
				String replaceStr = String.format("%s$1/></div>",divStr);
				sbb.append(str.replaceFirst("(.*?)\\/>", replaceStr));
			}
		}
		
		
		return sbb.toString();
		
	}
	
	//all columns > 1 of three-column tables get border-left:1px solid #c0c0c0;
	public String parseTableSources(String origStr){
		// Each capture group is optional, so empty cells also match, and an unmatched group is
		// replaced by nothing. For example, <td>a</td><td>b</td><td>c</td> gets the grey left
		// border on b and c. Header rows are handled the same way, and full-width colspan 3 cells
		// are given a height of 30px.
		return origStr.replaceAll("<td>(.+?)?</td><td>(.+?)?</td><td>(.+?)?</td>", 
				"<td>$1</td><td style=\"border-left:1px solid #c0c0c0;\">$2</td><td style=\"border-left:1px solid #c0c0c0;\">$3</td>")
				.replaceAll("<th>(.+?)?</th><th>(.+?)?</th><th>(.+?)?</th>", 
				"<th>$1</th><th style=\"border-left:1px solid #c0c0c0;\">$2</th><th style=\"border-left:1px solid #c0c0c0;\">$3</th>")
				.replaceAll("<td colspan=\"3\">(.+?)?</td>", "<td colspan=\"3\" style=\"height:30px\">$1</td>")
				;
	}
}
