/*
 * Fetches text from a web server and turns JSON replies into the app's bean objects. getData (GET)
 * and httppost (form POST) return the response body as a string, or null on failure. Each parsing
 * method takes such a string and builds one bean or a list of beans from the JSON keys it expects.
 * The class has no fields, so the only state the methods share is read from GlobalVar: image
 * hosts, a download-path helper and the current username. Every parser turns any exception into a
 * null result, so callers must check for null; an empty JSON array gives an empty list.
 */
package com.server;

import com.bean.Artical;
import com.bean.Assignment;
import com.bean.Comment;
import com.bean.Conference;
import com.bean.ConferenceDoc;
import com.bean.ConferenceDocType;
import com.bean.FastNews;
import com.bean.HomeArrangement;
import com.bean.Interactive;
import com.bean.Meterial;
import com.bean.News;
import com.bean.Post;
import com.bean.PreTheme;
import com.bean.RAction;
import com.bean.RMessage;
import com.bean.Represent;
import com.bean.Subcomment;
import com.bean.Suggestion;
import com.bean.TopNews;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields. Each method's result depends only on its arguments and on the GlobalVar values it
 * reads.
 */
public class HttpServer {
	/**
	 * Performs a GET and returns the whole body decoded as UTF-8. Returns null on a non-200
	 * status, on a redirect, or on any exception such as a bad URL, a refused connection or a
	 * timeout.
	 */
	public String getData(String url) {
		try {
			URL realUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();// 开启连接
			// A connection attempt that takes longer than 5000 ms throws, and the catch below
			// turns that into null.
			conn.setConnectTimeout(5000);
			// 连接
			conn.connect();
			// 取得连接对象的响应码，200为成功
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 取得连接对象的Url，被重定向时不读取
				String reqUrl = conn.getURL().toString();

				// HttpURLConnection follows redirects by default, so getURL reports the final
				// address. If it differs from the requested string, the body is not read and the
				// method falls through to return null. The comparison is exact text, so a URL the
				// connection normalises differently also counts as redirected.
				if (url.equals(reqUrl)) {
					InputStream is = conn.getInputStream();
					Reader isr = new InputStreamReader(is, "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					StringBuffer sb = new StringBuffer();
					String inline;
					// readLine drops line terminators, so a body of two lines "[1," and "2]"
					// becomes "[1,2]". JSON still parses after this, but any text where line
					// breaks matter would lose them.
					while ((inline = br.readLine()) != null) {
						sb.append(inline);
					}

					// Streams are closed and the connection released only on the success path.
					// Every other path returns without reaching these calls.
					is.close();
					isr.close();
					br.close();
					conn.disconnect();
					return sb.toString();
				}
			}
		} catch (Exception e) {
			return null;
		}
		// Reached when the status is not 200 or when the response was redirected.
		return null;
	}
	/**
	 * Sends params as a UTF-8 form-encoded POST body, using a new client on each call. There are
	 * three outcomes: the body on 200, an empty string on any other status, and null when building
	 * or executing the request throws.
	 */
	public String httppost(String url,List<NameValuePair> params){
		 // Starting with "" lets a non-200 reply give an empty string rather than null, so callers
		 // can tell a server refusal from a transport failure.
		 String strResult = "";
		try {
			/* 建立HTTPPost对象 */
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpRequest = new HttpPost(url);
			/* 添加请求参数到请求对象 */
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			/* 发送请求并等待响应 */
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			/* 若状态码为200 ok */
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 读返回数据 */
				 strResult = EntityUtils
						.toString(httpResponse.getEntity());
			}
			// An empty string passed to a parser fails JSON parsing, and that parser then returns
			// null.
			return strResult;
		} catch (Exception e) {
			return null;
		} 
	}
    /**
     * 解析最新采风
     * @param result
     * @return
     */
	public ArrayList<News> getnewslist(String result){
		ArrayList<News> lists=null;
		try {
			// The list is created inside the try, so a failure part-way through discards the items
			// already parsed and returns null, never a partial list.
			lists=new ArrayList<News>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.getJSONObject(i);
				News news=new News();
				news.setNewsId(object.getString("id"));
				news.setNewsTitle(object.getString("title"));
				news.setNewsPic(object.getString("imgurl"));
				lists.add(news);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * 解析公告、新闻、活动 内容
	 * @param result
	 * @return
	 */
	public ArrayList<RMessage> getRMessagelist(String result){
		ArrayList<RMessage> lists=null;
		try {
			lists=new ArrayList<RMessage>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.getJSONObject(i);
				RMessage message=new RMessage();
				message.setMessageId(object.getString("id"));
				message.setMessageTitle(object.getString("title"));
				message.setMessageContent(object.getString("content"));
				// "status" is optional. Elements without it leave the bean's status at whatever
				// default RMessage has.
				if(object.has("status")){
				message.setStatus(object.getString("status"));
				}
				lists.add(message);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * 建议征集
	 * @param result
	 * @return
	 */
	public ArrayList<Suggestion> getSuggestionlist(String result){
		ArrayList<Suggestion> lists=null;
		try {
			lists=new ArrayList<Suggestion>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.getJSONObject(i);
				Suggestion suggestion=new Suggestion();
				suggestion.setId(object.getString("id"));
				suggestion.setTitle(object.getString("title"));
				suggestion.setContent(object.getString("newscontent"));
				// The image is set only when newsimg is non-empty and is not the literal text
				// "null". Otherwise the bean's image stays unset.
				if (object.getString("newsimg") != null
						&& !object.getString("newsimg").equals("")
						&& !object.getString("newsimg").equals("null")) {
					// Any value containing "http" is used as is. A relative value such as
					// "upload/a.jpg" becomes GlobalVar.serviceip followed by "upload/a.jpg", so
					// serviceip must end with a slash if the path does not begin with one.
					if (object.getString("newsimg").contains("http")) {
						suggestion.setImg(object.getString("newsimg"));
					} else {
						suggestion.setImg(GlobalVar.serviceip
								+ object.getString("newsimg"));
					}
				}
				// The image is optional, but "newstime" is required. Reading it with getString
				// makes a missing key abort the whole list.
				suggestion.setTime(object.getString("newstime"));
				lists.add(suggestion);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * 推荐新闻
	 * @param result
	 * @return
	 */
	public ArrayList<TopNews> gettopnews(String result){
		ArrayList<TopNews> lists=null;
		try {
			lists=new ArrayList<TopNews>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.getJSONObject(i);
				TopNews news=new TopNews();
				news.setId(object.getString("id"));
				if (object.getString("newsimg") != null
						&& !object.getString("newsimg").equals("")
						&& !object.getString("newsimg").equals("null")) {
					if (object.getString("newsimg").contains("http")) {
						news.setNewsimg(object.getString("newsimg"));
					} else {
						// Relative images here are prefixed with a fixed host written in the code,
						// not with a GlobalVar value, so changing GlobalVar.serviceip does not
						// affect this list.
						news.setNewsimg("http://www.portal.example/"
								+ object.getString("newsimg"));
					}
				}
				news.setTitle(object.getString("title"));
				lists.add(news);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Parses a JSON array of member entries. "id", "introduction", "carno" and "img" are required,
	 * while "name" is read with optString and becomes "" when absent.
	 */
	public ArrayList<Represent> getRepresentList(String result){
		ArrayList<Represent> lists=null;
		try {
			lists=new ArrayList<Represent>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				Represent represent=new Represent();
				JSONObject object = jsonarray.getJSONObject(i);
				represent.setRepresentId(object.getString("id"));
				represent.setRepresentPosition(object.getString("introduction"));
				represent.setRepresentno(object.getString("carno"));
				if (object.getString("img") != null
						&& !object.getString("img").equals("")
						&& !object.getString("img").equals("null")) {
					// List images always get GlobalVar.serviceip2 prepended, with no check for
					// values that already contain "http".
					represent.setRepresntImg(GlobalVar.serviceip2
							+ object.getString("img"));
				}
				represent.setRepresentName(object.optString("name"));
				lists.add(represent);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * 委员详情
	 * @param result
	 * @return
	 */
	public Represent getRepresentDetail(String result){
		Represent represent=null;
		try {
			represent=new Represent();
			JSONObject object = new JSONObject(result);
			represent.setRepresentName(object.optString("name"));
			represent.setTelephone(object.getString("phone"));
			represent.setRepresntDetail(object.getString("introduction"));
			if (object.getString("img") != null
					&& !object.getString("img").equals("")
					&& !object.getString("img").equals("null")) {
				// The detail image uses GlobalVar.serviceip, while getRepresentList uses
				// serviceip2 for the same "img" key.
				represent.setRepresntImg(GlobalVar.serviceip
						+ object.getString("img"));
			}
		} catch (Exception e) {
			represent=null;
		}
		return represent;
	}
	/**
	 * 委员风采
	 * @param result
	 * @return
	 */
	public ArrayList<RAction> getRActionList(String result){
		ArrayList<RAction> lists=null;
		try {
			lists=new ArrayList<RAction>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				RAction r=new RAction();
				JSONObject object = jsonarray.getJSONObject(i);
				// Every field here uses optString, so a missing key becomes "" rather than
				// failing. Only malformed JSON or a non-object element makes the list null.
				r.setActionContent(object.optString("content"));
				r.setActionid(object.optString("id"));
				if (object.optString("img")!= null
						&& !object.optString("img").equals("")
						&& !object.optString("img").equals("null")) {
					if (object.optString("img").contains("http")) {
						r.setActionimg(object.optString("img"));
					} else {
						r.setActionimg(GlobalVar.serviceip
								+ object.optString("img"));
					}
				}
				r.setActiontime(object.optString("time"));
				r.setActiontitle(object.optString("title"));
				lists.add(r);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Parses a JSON array of article summaries, reading every field optionally.
	 */
	public ArrayList<Artical> getArticalList(String result){
		ArrayList<Artical> lists=null;
		try {
			lists=new ArrayList<Artical>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				Artical artical=new Artical();
				// optJSONObject returns null for an element that is not an object. The next line
				// then throws a NullPointerException, and the catch returns null for the whole
				// list.
				JSONObject object = jsonarray.optJSONObject(i);
				// optInt gives 0 when the key is missing or cannot be read as a number, so counts
				// default to 0 instead of failing.
				artical.setCliclNum(object.optInt("clicknum"));
				artical.setHasImg(object.optInt("hasImg"));
				artical.setId(object.optString("id"));
				artical.setPrisenum(object.optInt("prisenum"));
				artical.setReplaynum(object.optInt("replayNum"));
				artical.setTime(object.optString("time"));
				artical.setTitle(object.optString("title"));
				artical.setUsername(object.optString("username"));
				lists.add(artical);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Same parsing as getArticalList, except that the author is taken from GlobalVar.username and
	 * the reply's "username" key is ignored.
	 */
	public ArrayList<Artical> getMyArticalList(String result){
		ArrayList<Artical> lists=null;
		try {
			lists=new ArrayList<Artical>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				Artical artical=new Artical();
				JSONObject object = jsonarray.optJSONObject(i);
				artical.setCliclNum(object.optInt("clicknum"));
				artical.setHasImg(object.optInt("hasImg"));
				artical.setId(object.optString("id"));
				artical.setPrisenum(object.optInt("prisenum"));
				artical.setReplaynum(object.optInt("replayNum"));
				artical.setTime(object.optString("time"));
				artical.setTitle(object.optString("title"));
				// The current GlobalVar.username is stamped on every article, so this parser only
				// gives correct authors for the logged-in user's own articles.
				artical.setUsername(GlobalVar.username);
				lists.add(artical);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Expects an object with an "articalMessage" object and a "comments" array. Fills one Artical
	 * and attaches the comments as Interactive items.
	 */
	public Artical getArticalDetail(String result){
		Artical artical=null;
		try {
			artical=new Artical();
			ArrayList<Interactive> interactives=new ArrayList<Interactive>();
			JSONObject jsonObject = new JSONObject(result);
            JSONObject object = jsonObject.getJSONObject("articalMessage");
            artical.setCliclNum(object.optInt("clicknum"));
            artical.setId(object.optString("id"));
            artical.setPrisenum(object.optInt("prisenum"));
            artical.setReplaynum(object.optInt("replayNum"));
            artical.setTitle(object.optString("title"));
            // Unlike the other fields, username is read with getString, so a missing "username"
            // makes the whole detail null.
            artical.setUsername(object.getString("username"));
            artical.setContent(object.optString("content"));
            // imglist is stored as the raw string from the reply; nothing here splits it into
            // separate image entries.
            artical.setImglist(object.optString("imglist"));
            // getJSONArray throws when "comments" is absent, so an article without that key parses
            // to null rather than to an article with no comments.
            JSONArray array = jsonObject.getJSONArray("comments");
            for(int i=0;i<array.length();i++){
            	JSONObject object2 = array.optJSONObject(i);
            	Interactive interactive=new Interactive();
            	interactive.setContent(object2.optString("content"));
				interactive.setId(object2.optString("id"));
				interactive.setImglist(object2.optString("imglist"));
				interactive.setReceiver(object2.optString("receiver"));
				interactive.setSender(object2.optString("sender"));
				interactive.setTime(object2.optString("time"));
				interactives.add(interactive);
            }
            // An empty "comments" array still attaches an empty list, so callers get a non-null
            // list whenever the method returns an article.
            artical.setInteractives(interactives);
		} catch (Exception e) {
			artical=null;
		}
		return artical;
	}
	/**
	 * Parses a top-level JSON array with the same fields as the comments inside getArticalDetail.
	 */
	public ArrayList<Interactive> getInteractives(String result){
		ArrayList<Interactive> lists=null;
		try {
			lists=new ArrayList<Interactive>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				Interactive interactive=new Interactive();
				interactive.setContent(object.optString("content"));
				interactive.setId(object.optString("id"));
				interactive.setImglist(object.optString("imglist"));
				interactive.setReceiver(object.optString("receiver"));
				interactive.setSender(object.optString("sender"));
				interactive.setTime(object.optString("time"));
				lists.add(interactive);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Parses a JSON array of themes whose counts arrive as strings and are converted with
	 * Integer.parseInt.
	 */
	public ArrayList<PreTheme> getPreThemeList(String result){
		ArrayList<PreTheme> lists=null;
		try {
			lists=new ArrayList<PreTheme>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				PreTheme preTheme=new PreTheme();
				preTheme.setId(object.optString("id"));
				// optString returns "" for a missing key, and parseInt("") throws
				// NumberFormatException. So one element without "clicknum", "hasImg", "prisenum"
				// or "replayNum", or with a non-integer such as "1.0", makes the whole list null.
				// getArticalList uses optInt for the same fields and falls back to 0 instead.
				preTheme.setCliclNum(Integer.parseInt(object.optString("clicknum")));
				preTheme.setHasImg(Integer.parseInt(object.optString("hasImg")));
				preTheme.setPrisenum(Integer.parseInt(object.optString("prisenum")));
				preTheme.setReplaynum(Integer.parseInt(object.optString("replayNum")));
				preTheme.setUsername(object.optString("username"));
				preTheme.setTitle(object.optString("title"));
				preTheme.setTime(object.optString("time"));
				lists.add(preTheme);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Reads only "username", "id" and "arrange" from each element, all optional.
	 */
	public ArrayList<HomeArrangement> getHomearrangement(String result){
		ArrayList<HomeArrangement> lists=null;
		try {
			lists=new ArrayList<HomeArrangement>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				HomeArrangement arrangement=new HomeArrangement();
				arrangement.setUsername(object.optString("username"));
				arrangement.setId(object.optString("id"));
				arrangement.setArrange(object.optString("arrange"));
				lists.add(arrangement);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Same as getPreThemeList, including the parseInt failure rule, but every item's author is set
	 * from GlobalVar.username.
	 */
	public ArrayList<PreTheme> getPreThemeList2(String result){
		ArrayList<PreTheme> lists=null;
		try {
			lists=new ArrayList<PreTheme>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				PreTheme preTheme=new PreTheme();
				preTheme.setId(object.optString("id"));
				preTheme.setCliclNum(Integer.parseInt(object.optString("clicknum")));
				preTheme.setHasImg(Integer.parseInt(object.optString("hasImg")));
				preTheme.setPrisenum(Integer.parseInt(object.optString("prisenum")));
				preTheme.setReplaynum(Integer.parseInt(object.optString("replayNum")));
				preTheme.setUsername(GlobalVar.username);
				preTheme.setTitle(object.optString("title"));
				preTheme.setTime(object.optString("time"));
				lists.add(preTheme);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Parses a conference list. The image is set only for non-empty values other than "null", and
	 * is always prefixed with GlobalVar.serviceip.
	 */
	public ArrayList<Conference> getConferences(String result){
		ArrayList<Conference> lists=null;
		try {
			lists=new ArrayList<Conference>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				Conference conference=new Conference();
				conference.setId(object.optString("id"));
				conference.setTitle(object.optString("title"));
				conference.setAddress(object.optString("address"));
				conference.setStartTime(object.optString("starttime"));
				conference.setEndTime(object.optString("endtime"));
				if (object.optString("img") != null
						&& !object.optString("img").equals("")
						&& !object.optString("img").equals("null")) {
					conference.setImg(GlobalVar.serviceip
							+ object.optString("img")); 
				}
				lists.add(conference);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Parses one conference object along with its nested "conferenceDocTypeList" array of document
	 * types.
	 */
	public Conference getConferenceDetail(String result){
		Conference conference=null;
		try {
			conference=new Conference();
			JSONObject object = new JSONObject(result);
			conference.setId(object.optString("id"));
			conference.setTitle(object.optString("title"));
			conference.setAddress(object.optString("address"));
			conference.setStartTime(object.optString("starttime"));
			conference.setEndTime(object.optString("endtime"));
			conference.setOrganize(object.optString("organize"));
			conference.setAssistOrganize(object.optString("assistOrganize"));
			if (object.optString("img") != null
					&& !object.optString("img").equals("")
					&& !object.optString("img").equals("null")) {
				conference.setImg(GlobalVar.serviceip
						+ object.optString("img")); 
			}
			ArrayList<ConferenceDocType> conferenceDocTypes=new ArrayList<ConferenceDocType>();
			// optJSONArray returns null when "conferenceDocTypeList" is missing or is not an
			// array. The loop condition then throws, and the whole conference becomes null.
			JSONArray jsonarray = object.optJSONArray("conferenceDocTypeList");
			for(int i=0;i<jsonarray.length();i++){
				ConferenceDocType type=new ConferenceDocType();
				JSONObject object2 = jsonarray.optJSONObject(i);
				// Each type's name comes from the "dirname" key.
				type.setTypeid(object2.optString("id"));
				type.setTypeName(object2.optString("dirname"));
				conferenceDocTypes.add(type);
			}
			conference.setConferenceDocTypeList(conferenceDocTypes);
		} catch (Exception e) {
			conference=null;
		}
		return conference;
	}
	/**
	 * Parses document entries whose body is under "newscontent". The image gets
	 * GlobalVar.serviceip prepended whenever it is present, with no "http" check.
	 */
	public ArrayList<ConferenceDoc> getConferenceDocs(String result){
		ArrayList<ConferenceDoc> lists=null;
		try {
			lists=new ArrayList<ConferenceDoc>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				ConferenceDoc conferenceDoc=new ConferenceDoc();
				conferenceDoc.setDocid(object.optString("id"));
				conferenceDoc.setDoccontent(object.optString("newscontent"));
				conferenceDoc.setDoctime(object.optString("newstime"));
				conferenceDoc.setDoctitle(object.optString("title"));
				if (object.optString("newsimg") != null
						&& !object.optString("newsimg").equals("")
						&& !object.optString("newsimg").equals("null")) {
					conferenceDoc.setDocimg(GlobalVar.serviceip + object.optString("newsimg"));
				}
				lists.add(conferenceDoc);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Reads the body from the "ccontent" key, not "newscontent", and reads no image.
	 */
	public ArrayList<ConferenceDoc> getRepresentDocs(String result){
		ArrayList<ConferenceDoc> lists=null;
		try {
			lists=new ArrayList<ConferenceDoc>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				ConferenceDoc conferenceDoc=new ConferenceDoc();
				conferenceDoc.setDocid(object.optString("id"));
				conferenceDoc.setDoccontent(object.optString("ccontent"));
				conferenceDoc.setDoctime(object.optString("newstime"));
				conferenceDoc.setDoctitle(object.optString("title"));
				lists.add(conferenceDoc);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Parses a material list and labels each item with the caller-supplied typename.
	 */
	public ArrayList<Meterial> getMeterials(String result,String typename){
		ArrayList<Meterial> lists=null;
		try {
			lists=new ArrayList<Meterial>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				Meterial meterial=new Meterial();
				// The stored path is whatever GlobalVar.at returns for the fixed base address,
				// with the reply's "downloadpath" appended as is.
				meterial.setDownloadpath(GlobalVar.at("http://203.0.113.10/")+object.optString("downloadpath"));
				meterial.setTime(object.optString("time"));
				meterial.setType(object.optString("type"));
				// Titles join typename and name with "--". For example, typename "Reports" and
				// name "Budget" give "Reports--Budget". A missing name gives "Reports--".
				meterial.setTitle(typename+"--"+ object.optString("name"));
				meterial.setId(object.optString("id"));
				lists.add(meterial);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * "id" is required through getString, while name and phone fall back to "" when absent.
	 */
	public ArrayList<Represent> getContacts(String result){
		ArrayList<Represent> lists=null;
		try {
			lists=new ArrayList<Represent>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				Represent r=new Represent();
				JSONObject object = jsonarray.getJSONObject(i);
				r.setRepresentId(object.getString("id"));
				r.setRepresentName(object.optString("name"));
				r.setTelephone(object.optString("phone"));
				lists.add(r);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Expects an object holding a "groupnames" array. Each element is added with optString, so
	 * non-string entries are added in their string form.
	 */
	public ArrayList<String> getGroups(String result){
		ArrayList<String> lists=null;
		try {
			lists=new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonarray = jsonObject.optJSONArray("groupnames");
			for(int i=0;i<jsonarray.length();i++){
				lists.add(jsonarray.optString(i));
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Reads members only from the "firstgroup" array of the reply object. Other keys are ignored,
	 * and a missing "firstgroup" makes the result null.
	 */
	public ArrayList<Represent> getRepresents(String result){
		ArrayList<Represent> lists=null;
		try {
			lists=new ArrayList<Represent>();
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonarray = jsonObject.optJSONArray("firstgroup");
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				Represent r=new Represent();
				r.setRepresentId(object.optString("id"));
				r.setRepresentName(object.optString("name"));
				lists.add(r);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Same fields as getRepresents, but the reply is a top-level array.
	 */
	public ArrayList<Represent> getRepresents2(String result){
		ArrayList<Represent> lists=null;
		try {
			lists=new ArrayList<Represent>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				Represent r=new Represent();
				r.setRepresentId(object.optString("id"));
				r.setRepresentName(object.optString("name"));
				lists.add(r);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Parses documents that each carry a nested "meterials" array, converting every entry into a
	 * Meterial attached to its parent document.
	 */
	public ArrayList<ConferenceDoc> getConferenceMeterials(String result){
		ArrayList<ConferenceDoc> lists=null;
		try {
			lists=new ArrayList<ConferenceDoc>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				ConferenceDoc conferenceDoc=new ConferenceDoc();
				conferenceDoc.setDocid(object.optString("id"));
				conferenceDoc.setDoctime(object.optString("newstime"));
				conferenceDoc.setDoctitle(object.optString("title"));
				ArrayList<Meterial> meterials=new ArrayList<Meterial>();
				// A document without a "meterials" array makes optJSONArray return null, so the
				// loop throws and the whole list becomes null. An empty array is accepted.
				JSONArray jsonArray2 = object.optJSONArray("meterials");
				for(int j=0;j<jsonArray2.length();j++){
					Meterial meterial=new Meterial();
					JSONObject object2 = jsonArray2.optJSONObject(j);
					// The base passed to GlobalVar.at here has no trailing slash, unlike the one
					// in getMeterials, so downloadpath values need a leading slash to form a
					// separate path segment.
					meterial.setDownloadpath(GlobalVar.at("http://203.0.113.10")+object2.optString("downloadpath"));
					meterial.setTime(object2.optString("time"));
					meterial.setType(object2.optString("type"));
					meterial.setId(object2.optString("id"));
					// The title is the parent document's title, then the fixed suffix, then a
					// 1-based position, so the second material of a document ends in "2".
					meterial.setTitle(object.optString("title")+"--\ufffd\ufffd\ufffd\ufffd"+(j+1));
					meterials.add(meterial);
				}
				conferenceDoc.setMeterials(meterials);
				lists.add(conferenceDoc);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Same fields as getConferenceDocs, without an image.
	 */
	public ArrayList<ConferenceDoc> getConferenceNotices(String result){
		ArrayList<ConferenceDoc> lists=null;
		try {
			lists=new ArrayList<ConferenceDoc>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				ConferenceDoc conferenceDoc=new ConferenceDoc();
				conferenceDoc.setDocid(object.optString("id"));
				conferenceDoc.setDoccontent(object.optString("newscontent"));
				conferenceDoc.setDoctime(object.optString("newstime"));
				conferenceDoc.setDoctitle(object.optString("title"));
				lists.add(conferenceDoc);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Adds the agenda start and end times, taken from the "doctime" and "docendtime" keys.
	 */
	public ArrayList<ConferenceDoc> getConferenceAgender(String result){
		ArrayList<ConferenceDoc> lists=null;
		try {
			lists=new ArrayList<ConferenceDoc>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				ConferenceDoc conferenceDoc=new ConferenceDoc();
				conferenceDoc.setDocid(object.optString("id"));
				conferenceDoc.setDoccontent(object.optString("newscontent"));
				conferenceDoc.setDoctime(object.optString("newstime"));
				conferenceDoc.setDoctitle(object.optString("title"));
				conferenceDoc.setAgendertime(object.optString("doctime"));
				conferenceDoc.setAgenderendtime(object.optString("docendtime"));
				lists.add(conferenceDoc);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	public ArrayList<ConferenceDoc> getConferenceAgender2(String result){
		ArrayList<ConferenceDoc> lists=null;
		try {
			lists=new ArrayList<ConferenceDoc>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				ConferenceDoc conferenceDoc=new ConferenceDoc();
				conferenceDoc.setDocid(object.optString("id"));
				conferenceDoc.setDoccontent(object.optString("newscontent"));
				conferenceDoc.setDoctime(object.optString("newstime"));
				conferenceDoc.setDoctitle(object.optString("title"));
				conferenceDoc.setAgendertime(object.optString("doctime"));
				// optLong gives 0 when "calenderid" is missing or not numeric. This is the only
				// field that separates this parser from getConferenceAgender.
				conferenceDoc.setCalenderid(object.optLong("calenderid"));
				conferenceDoc.setAgenderendtime(object.optString("docendtime"));
				lists.add(conferenceDoc);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Every key is read with getString, so all ten keys, including the image-list key spelled
	 * "imglsit", must be present in each element or the whole list is null.
	 */
	public ArrayList<Post> getPosts(String result){
		ArrayList<Post> lists=null;
		try {
			lists=new ArrayList<Post>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.getJSONObject(i);
				Post post=new Post();
				post.setId(object.getString("id"));
				post.setPostTitle(object.getString("postTitle"));
				post.setPostContent(object.getString("postContent"));
				post.setUsername(object.getString("username"));
				post.setImglist(object.getString("imglsit"));
				post.setImgheightlist(object.getString("imgheightlist"));
				post.setImgwidthlist(object.getString("imgwidthlist"));
				post.setCommentnum(object.getString("commentnum"));
				post.setTime(object.getString("time"));
				post.setClicknum(object.getString("clicknum"));
				lists.add(post);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Parses one post object into a Post whose comments list starts with the post itself, followed
	 * by the reply comments and their nested replies.
	 */
	public Post getpostdetail(String result){
		Post post=null;
		try {
			post=new Post();
			JSONObject object2 = new JSONObject(result);
			post.setId(object2.getString("id"));
			post.setPostTitle(object2.getString("postTitle"));
			post.setPostContent(object2.getString("postContent"));
			post.setUsername(object2.getString("username"));
			post.setImglist(object2.getString("imglsit"));
			post.setImgheightlist(object2.getString("imgheightlist"));
			post.setImgwidthlist(object2.getString("imgwidthlist"));
			post.setCommentnum(object2.getString("commentnum"));
			post.setTime(object2.getString("time"));
			ArrayList<Comment> comments=new ArrayList<Comment>();
			// 帖子正文作为第一条评论
			Comment temp=new Comment();
			// Index 0 of the comments list is the post body, marked by a null commentid and an
			// empty subcomment list. Server comments therefore start at index 1, and an empty
			// "comments" array still yields a list of size 1.
			temp.setCommentid(null);
			temp.setCommentcontent(post.getPostContent());
			temp.setCommentimgheightlist(post.getImgheightlist());
			temp.setCommentimglist(post.getImglist());
			temp.setCommentimgwidthlist(post.getImgwidthlist());
			// These values are copied from the Post fields set just above, so they must be filled
			// before this entry is built.
			temp.setCommenttime(post.getTime());
			temp.setCommentusername(post.getUsername());
			temp.setSubcomments(new ArrayList<Subcomment>());
			comments.add(temp);
			// Both "comments" and each comment's "subcommentlist" must be arrays. If either is
			// missing, optJSONArray returns null, the length call throws, and the whole post
			// becomes null.
			JSONArray commentlist = object2.optJSONArray("comments");
			for(int j=0;j<commentlist.length();j++){
				Comment comment=new Comment();
				JSONObject object3 = commentlist.optJSONObject(j);
				comment.setCommentid(object3.optString("commentid"));
				comment.setCommentcontent(object3.optString("commentcontent"));
				comment.setCommentimgheightlist(object3.optString("commentimgheightlist"));
				comment.setCommentimglist(object3.optString("commentimglist"));
				comment.setCommentimgwidthlist(object3.optString("commentimgwidthlist"));
				comment.setCommenttime(object3.optString("commenttime"));
				comment.setCommentusername(object3.optString("commentusername"));
				JSONArray subcomment = object3.optJSONArray("subcommentlist");
				ArrayList<Subcomment> subcomments=new ArrayList<Subcomment>();
				for(int k=0;k<subcomment.length();k++){
					Subcomment s=new Subcomment();
					JSONObject object4 = subcomment.optJSONObject(k);
					s.setReplayname(object4.optString("replayname"));
					s.setUsername(object4.optString("username"));
					s.setReplaytime(object4.optString("replaytime"));
					s.setSubcommentcontent(object4.optString("subcommentcontent"));
					s.setSendid(object4.optString("sendid"));
					subcomments.add(s);
				}
				comment.setSubcomments(subcomments);
				comments.add(comment);
			}
			post.setComments(comments);
		} catch (Exception e) {
			post=null;
		}
		return post;
	}
	/**
	 * Expects a top-level array and reads each element with getString.
	 */
	public ArrayList<String> getRepresentGroup(String result){
		ArrayList<String> lists=null;
		try {
			lists=new ArrayList<String>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				lists.add(jsonarray.getString(i));
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Builds comments and their subcomments like getpostdetail, but from a top-level array and
	 * without adding the post body as the first entry.
	 */
	public ArrayList<Comment> getComments(String result){
		ArrayList<Comment> lists=null;
		try {
			lists=new ArrayList<Comment>();
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				Comment comment=new Comment();
				JSONObject object3 = jsonarray.optJSONObject(i);
				comment.setCommentid(object3.optString("commentid"));
				comment.setCommentcontent(object3.optString("commentcontent"));
				comment.setCommentimgheightlist(object3.optString("commentimgheightlist"));
				comment.setCommentimglist(object3.optString("commentimglist"));
				comment.setCommentimgwidthlist(object3.optString("commentimgwidthlist"));
				comment.setCommenttime(object3.optString("commenttime"));
				comment.setCommentusername(object3.optString("commentusername"));
				JSONArray subcomment = object3.optJSONArray("subcommentlist");
				ArrayList<Subcomment> subcomments=new ArrayList<Subcomment>();
				for(int k=0;k<subcomment.length();k++){
					Subcomment s=new Subcomment();
					JSONObject object4 = subcomment.optJSONObject(k);
					s.setReplayname(object4.optString("replayname"));
					s.setUsername(object4.optString("username"));
					s.setReplaytime(object4.optString("replaytime"));
					s.setSubcommentcontent(object4.optString("subcommentcontent"));
					s.setSendid(object4.optString("sendid"));
					subcomments.add(s);
				}
				comment.setSubcomments(subcomments);
				lists.add(comment);
			}
		} catch (Exception e) {
			lists=null;
		}
		return lists;
	}
	/**
	 * Keeps only each element's "title".
	 */
	public ArrayList<Assignment> getAssignments(String result){
		// The list is created before the try, but the catch still replaces it with null, so
		// failures behave as in the other parsers.
		ArrayList<Assignment> assignments=new ArrayList<Assignment>();
		try {
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				Assignment assignment=new Assignment();
				assignment.setTitle(object.optString("title"));
				assignments.add(assignment);
			}
		} catch (Exception e) {
			assignments=null;
		}
		return assignments;
	}
	public ArrayList<FastNews> getFastNews(String result){
		ArrayList<FastNews> fastNewsList=new ArrayList<FastNews>();
		try {
			JSONArray jsonarray = new JSONArray(result);
			for(int i=0;i<jsonarray.length();i++){
				JSONObject object = jsonarray.optJSONObject(i);
				FastNews fastNews=new FastNews();
				fastNews.setTitle(object.optString("title"));
				// The bean's datetime comes from the "loadtime" key.
				fastNews.setDatetime(object.optString("loadtime"));
				fastNews.setContent(object.optString("content"));
				fastNewsList.add(fastNews);
			}
		} catch (Exception e) {
			fastNewsList=null;
		}
		return fastNewsList;
	}
}
