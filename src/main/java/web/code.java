/*
 * Builds a JavaScript program, returned as a single javascript: URL string, that watches a page
 * for video playback and hands the playing video's address to the host. A capture-phase play
 * listener finds the video element and resolves its src attribute, or failing that its source
 * children, to absolute URLs. It then calls onVSI with one URL or onVSSI with a JSON array, each
 * along with the page title and address. The class holds no state.
 */
package web;

public class code {
    /**
     * Returns the same constant string on every call. The page it runs in must expose window.set
     * with onVSI and onVSSI methods, or each report throws inside the listener. The listener is
     * registered with capture set to true because play events do not bubble, so only a capturing
     * listener at the document sees them.
     */
    public static String url()
    {
        // Injected into the page: reports the URL of a video that starts playing back to the host via window.set
        String jsCode =  "javascript:function toAbsoluteUrl(url)" +
                         "{" +
                            "if(url.search(/^\\/\\//) != -1) return window.location.protocol + url;" +
                            "if(url.search(/:\\/\\//) != -1) return url;" +
                            "if(url.search(/^\\//)   != -1) return window.location.origin + url;" +
                            "return window.location.href.match(/(.*\\/)/)[0] + url;" +
                         "}" +
                         "function getSources(mediaTag)" +
                         "{" +
                            "var sources = mediaTag.getElementsByTagName(\"source\");" +
                            "var sourceUrls = [];" +
                            "if(sources.length == 0)" +
                            "{" +
                                "return null;" +
                            "}" +
                            "for(var i = 0; i < sources.length; ++i)" +
                            "{" +
                                "if(sources[i].hasAttribute(\"src\"))" +
                                "{" +
                                    "sourceUrls.push(toAbsoluteUrl(sources[i].getAttribute(\"src\")));" +
                                "}" +
                            "}" +
                            "return sourceUrls;" +
                         "}" +
                         "function processMediaTag(mediaTag, srcCallBack, sourcesCallBack)" +
                         "{" +
                            "if(!mediaTag)" +
                            "{" +
                                "return;" +
                            "}" +
                            "if(mediaTag.hasAttribute(\"src\"))" +
                            "{" +
                                "srcCallBack(toAbsoluteUrl(mediaTag.getAttribute(\"src\")));" +
                                "return;" +
                            "}" +
                            "var sourceUrls = getSources(mediaTag);" +
                            "if(sourceUrls)" +
                            "{" +
                                "sourcesCallBack(JSON.stringify(sourceUrls));" +
                                "return;" +
                            "}" +
                         "}" +
                         "function getFirstPlayingMediaTag(mediaTags)" +
                         "{" +
                            "for(var i = 0; i < mediaTags.length; ++i)" +
                            "{" +
                                "if(!mediaTags[i].paused && !mediaTags[i].ended)" +
                                "{" +
                                    "return mediaTags[i];" +
                                "}" +
                            "}" +
                            "return null;" +
                         "}" +
                         "function onVSI(url)     { window.set.onVSI(url,document.title , document.location.href);   }" +
                         "function onVSSI(url) { window.set.onVSSI(url,document.title , document.location.href); }" +
                         "function processVideoEvent(event)" +
                         "{" +
                            "if(event.target.nodeName.toUpperCase() === \"VIDEO\")" +
                            "{" +
                                "processMediaTag(event.target, onVSI, onVSSI);" +
                            "}" +
                            "else if(event.target.contentDocument && event.target.contentDocument.getElementsByTagName('VIDEO').length > 0)" +
                            "{" +
                                "var videoTags = event.target.contentDocument.getElementsByTagName('VIDEO');" +
                                "processMediaTag(getFirstPlayingMediaTag(videoTags), onVSI, onVSSI);" +
                            "}" +
                         "}" +
                         "document.addEventListener(\"play\", processVideoEvent, true);"
                            ;
        return jsCode;
    }
}
