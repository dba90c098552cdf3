/*
 * Builds a display article from a News item and renders it into an HTML page template. valueOf
 * copies fields and collects pictures. parseHTML then chooses a template and rewrites the content,
 * turning each video into a clickable cover image. replaceTemplate finally fills the template's
 * placeholders from the fields, so it must run after parseHTML to pick up the rewritten content.
 * The two templates are read from app assets and kept in static fields shared by all instances.
 */
package com.renvanex.reader.model;

import com.renvanex.reader.ReadTextSizeActivity;
import com.renvanex.reader.ReaderApplication;
import com.renvanex.reader.utils.DateTimeUtils;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * @Description: 文章
 * 
 */
public class Article extends BaseModel {
    
    /**
     * Lazily loaded copies of basic.html and simple.html; see getBasicTemplate and
     * getSimpleTemplate.
     */
    private static String basicTemplate;
    private static String simpleTemplate;

	/** 文章ID */
	private String id;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 作者 */
	private String author;
	/** 所属版块名 */
	private String sectionName;
	/** 文章日期 */
	private String articleDate;
	/** 对应网站地址 */
	private String originalLink;
	/** 是否收藏过*/
    private boolean liked;
	/**文章摘要*/
	private String summary;
	/** 文章原图地址*/
	private String originalPic;
	/** 用户脸数 */
	private long faceCount;
	/** 用户脸谱图片地址 */
	private String faceImagePath;
	/** 文章视频地址 */
	private String videoSrc;
	/**图片*/
	private List<Picture> pictures = new ArrayList<Picture>();
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getSectionName() {
		return sectionName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public String getArticleDate() {
		return articleDate;
	}
	public void setArticleDate(String articleDate) {
		this.articleDate = articleDate;
	}
	
	public String getOriginalLink() {
		return originalLink;
	}
	public void setOriginalLink(String originalLink) {
		this.originalLink = originalLink;
	}
	public boolean isLiked() {
		return liked;
	}
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getOriginalPic() {
		return originalPic;
	}
	public void setOriginalPic(String originalPic) {
		this.originalPic = originalPic;
	}
	
	public String getVideoSrc() {
		return videoSrc;
	}
	public void setVideoSrc(String videoSrc) {
		this.videoSrc = videoSrc;
	}
	public List<Picture> getPictures() {
		return pictures;
	}
	
	public void setPictures(List<Picture> pictures) {
		this.pictures = pictures;
	}
	public long getFaceCount() {
		return faceCount;
	}
	public void setFaceCount(long faceCount) {
		this.faceCount = faceCount;
	}
	public String getFaceImagePath() {
		return faceImagePath;
	}
	public void setFaceImagePath(String faceImagePath) {
		this.faceImagePath = faceImagePath;
	}
	/**
	 * 新闻实例转为文章实例
	 * @param news
	 * @return article
	 */
	public static Article valueOf(News news) {
		Article article = new Article();
		article.setId(news.getId());
		article.setTitle(news.getTitle());
		article.setAuthor(news.getAuthor());
		article.setContent(news.getContent());
		article.setSectionName(news.getSource_name());
		
		// A publish time of 0 means none, giving an empty date rather than a formatted epoch.
		if(news.getSource_published_at()!=0L){
			article.setArticleDate(DateTimeUtils.parseTime(news.getSource_published_at()));
		}else{
			article.setArticleDate("");
		}
		article.setOriginalLink(news.getUrl());
		article.setLiked(news.isLiked());
		article.setSummary(news.getSummary());
		article.setOriginalPic(news.getOriginalPicUrl());
		// Face fields are set only when the news has a people-face record. Otherwise the count
		// stays 0 and the path stays null, which replaceTemplate renders as a blank count and the
		// default image.
		if(news.getPeopleFace()!=null){
			article.setFaceCount(news.getPeopleFace().getCount());
			article.setFaceImagePath(news.getPeopleFace().getLocalImagePath());
		}
		
		//图片
		List<News.OriginalDetails> originalDetailsList = news.getPictures();
		List<Picture> pList = new ArrayList<Picture>();
		if(originalDetailsList != null && !originalDetailsList.isEmpty()){
			// Sorts the pictures by the natural order of OriginalDetails before copying them.
			Collections.sort(originalDetailsList);
			for (News.OriginalDetails d : originalDetailsList) {
				News.Original o = d.getOriginal();
				Picture p = new Picture();
				// An entry without an original still adds a Picture, with a null url and zero
				// size, so the list keeps one entry per detail.
				if (o != null) {
					p.setHeight(o.getHeight());
					p.setWidth(o.getWidth());
					p.setUrl(o.getUrl());
				}
				pList.add(p);
			}
		}
		
		// A picture-only item, with no content but a cover URL, gets the cover appended after any
		// other pictures. It is sized from original_details when that is present.
		if(StringUtils.isEmpty(news.getContent())&&StringUtils.isNotEmpty(news.getOriginalPicUrl())){//图片模式的封面
			Picture picture = new Picture();
			picture.setUrl(news.getOriginalPicUrl());
			News.OriginalDetails od=news.getOriginal_details();
			if(od!=null){
				if(od.getOriginal()!=null){
					picture.setHeight(od.getOriginal().getHeight());
					picture.setWidth(od.getOriginal().getWidth());
				}
			}
			
			pList.add(picture);
		}
		article.setPictures(pList);
		return article;
	}
	
	public String parseHTML(){
	    // The template is picked before the content is rewritten; non-empty content stays
	    // non-empty, so the choice is the same either way. The returned string is the raw
	    // template, which replaceTemplate then fills.
	    String newsContent = getNewsTemplate();
        
        String content = getContent();
        if(StringUtils.isNotEmpty(content)){
            // Jsoup wraps the fragment in a full html/head/body document, and doc.toString writes
            // that whole document back as the new content.
            Document doc = Jsoup.parse(content);
            
            parseVideoTag(doc);
            doc.select("div").removeAttr("class");
            setContent(doc.toString());
        }
        return newsContent;
	}
	
	public String replaceTemplate(String newsContent, ReadTextSizeActivity.TextSize textSize) {
        // Each replace swaps every occurrence of its placeholder. Author, content, section and
        // summary fall back to an empty string. The date, URL and picture placeholders stay in the
        // page when their field is null.
        if (getAuthor() != null) {// 作者不为空
            newsContent = newsContent.replace("{ARTICLE_AUTHOR}", getAuthor());
        } else {
            newsContent = newsContent.replace("{ARTICLE_AUTHOR}", "");
        }

        if (StringUtils.isNotEmpty(getTitle())) {
            newsContent = newsContent.replace("{ARTICLE_TITLE}", getTitle());
        } else {
            // Without a title, the heading shows the section name instead; for example, a section
            // "科技" yields "来自: 科技".
            newsContent = newsContent.replace("{ARTICLE_TITLE}", "来自: " + getSectionName());
        }

        if (getContent() != null) {// 内容不为空
            newsContent = newsContent.replace("{ARTICLE_CONTENT}", getContent());
        } else {
            newsContent = newsContent.replace("{ARTICLE_CONTENT}", "");
        }
        if (getSectionName() != null) {
            newsContent = newsContent.replace("{SECTION_NAME}", getSectionName());
        } else {
            newsContent = newsContent.replace("{SECTION_NAME}", "");
        }
        if (getArticleDate() != null) {// 日期不为空
            newsContent = newsContent.replace("{ARTICLE_DATE}", getArticleDate());
        }

        if (getOriginalLink() != null) {// 出处不为空
            newsContent = newsContent.replace("{ARTICLE_URL}", getOriginalLink());
        }

        if (getSummary() != null) {// 摘要
            newsContent = newsContent.replace("{ARTICLE_SUMMARY}", getSummary());
        } else {
            newsContent = newsContent.replace("{ARTICLE_SUMMARY}", "");
        }
        if (getOriginalPic() != null) {// 原图
            newsContent = newsContent.replace("{ARTICLE_PIC}", getOriginalPic());
        }

        // A face count of 0 renders as blank rather than "0".
        if (getFaceCount() != 0) {
            newsContent = newsContent.replace("{FACE_COUNT}", getFaceCount() + "");
        } else {
            newsContent = newsContent.replace("{FACE_COUNT}", "");
        }
        if (StringUtils.isNotEmpty(getFaceImagePath())) {
            newsContent = newsContent.replace("{FACE_IMAGE_PATH}", getFaceImagePath());
        } else {
            // Without a local face image, the page falls back to Face's default image path.
            newsContent = newsContent.replace("{FACE_IMAGE_PATH}", Face.getDefaultImagePath());
        }
        
        // The screen size placeholder is always filled with the constant "1".
        newsContent = newsContent.replace("{SCREEN_SIZE}", "1");
        
        String fontSizeInHtml = textSize.getFontSize();
        ELog.d("字体大小:" + fontSizeInHtml);
        // The font size text comes from the chosen TextSize, so the same template renders at
        // different sizes.
        newsContent = newsContent.replace("{CUSTOM_FONTSIZE}", fontSizeInHtml );
        return newsContent;
    }
	
	private boolean isRightPic(String url) {
        return (!url.startsWith("/api"));
    }
	private boolean isPic(String originalUrl) {
        int index = originalUrl.lastIndexOf(".");
        String type = originalUrl.substring(index+1,originalUrl.length());
        return ("jpg".equals(type.toLowerCase())||"gif".equals(type.toLowerCase())||"png".equals(type.toLowerCase())||!"html".equals(type.toLowerCase()));
    }
	private void parseVideoTag(Document doc){
        // Checks the content field, which parseHTML has just confirmed is non-empty.
        if(StringUtils.isNotEmpty(content)){
            Elements videos = doc.getElementsByTag("video");
            if(videos.size() > 0){
                for (int i = 0; i < videos.size(); i++) {
                    Element video = videos.get(i);
                    // The video's own src is used unless it has a source child; in that case the
                    // first source's src wins.
                    String videoUrl = video.attr("src");
                    Elements sources = video.getElementsByTag("source");
                    if(sources.size() > 0){
                        videoUrl = sources.get(0).attr("src");
                    }
                    // With several videos, videoSrc ends up holding the last one's URL.
                    setVideoSrc(videoUrl);
                    // 添加点击事件
                    addOnclick(doc, video, videoUrl);
                }
            }
        }
    }
	private void addOnclick(Document doc, Element video, String videoUrl){
        // The replacement is an img showing the bundled cover asset. Tapping it calls XG.viewVideo
        // in the page with the escaped video URL.
        Node imageNode = new Element(Tag.valueOf("img"),"");
        imageNode.attr("src", "file:///android_asset/video_cover.png");
        imageNode.attr("onclick", "XG.viewVideo(\""+escapeJsString(videoUrl)+"\")");
        video.replaceWith(imageNode);
        // The content is re-serialised after each replacement, so it always reflects the document
        // so far.
        setContent(doc.toString());
    }
	
	private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
	
	private String getNewsTemplate(){
        String newsContent;
        // The simple template is used only when both content and title are empty.
        if (StringUtils.isEmpty(getContent()) && StringUtils.isEmpty(getTitle())) {
            newsContent = getSimpleTemplate();
        } else {
            newsContent = getBasicTemplate();
        }
        return newsContent;
    }
	
	public static String getSimpleTemplate(){
        // Read from assets only while the cached copy is null or empty; later calls reuse it.
        if(StringUtils.isEmpty(simpleTemplate)){
            simpleTemplate = ResourceReader.readAssets(ReaderApplication.mApp, "simple.html");
        }
        return simpleTemplate;
    }
    
    public static String getBasicTemplate(){
        if(StringUtils.isEmpty(basicTemplate)){
            basicTemplate = ResourceReader.readAssets(ReaderApplication.mApp, "basic.html");
        }
        return basicTemplate;
    }

	/**
	 * One picture's URL and dimensions as copied from News; width and height stay 0 when unknown.
	 */
	public static class Picture implements Serializable {
		private static final long serialVersionUID = 1L;
		
		private String url;
		private int width;
		private int height;
		
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
	}

	
}
