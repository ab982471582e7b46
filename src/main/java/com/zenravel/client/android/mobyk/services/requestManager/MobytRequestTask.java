package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.location.Location;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FilterVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.SortActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Class permettant de gérer les requêtes Mobyt
 *
 */
public class MobytRequestTask extends MobyApiRequestTask {
    private static final String TAG = "com.zenravel.client.android.mobyk.services.MobytRequestTask";

    /**
     * Page size used by the getMobyts overload that takes no max.
     */
    private static int MAX_MOBYT = 20;
    /**
     * Kept for generateFilterJson and makeSuccess, so an instance must serve only one search at a
     * time.
     */
    private int actualFamId;
    private Location actualLocation;
    
    
    public MobytRequestTask(Context context) {
        super(context);
    }
    
    /**
     * Permet de récupérer une liste de Mobyt en fonction d'un filtre
     * @param appId ID de l'application
     * @param famId ID de la famille à récuperer
     * @param start Le debut de la liste
     * @param max Le nombre maximum de Mobyts à récupérer
     * @param fields Les valeurs à remonter
     * @param filter Le filtre
     * @param roleId La roleId en cours du current user
     * @param location La localisation du client
     */
    public void getMobyts(int appId, int famId, int start, int max, Integer[] fields, final FilterVo filter, final int roleId, Location location) {
    	  // Builds {"Query":{"selects":[...],"filters":[...],"sorts":[...]}} by joining text
    	  // fragments, so each fragment must already be valid JSON.
    	  actualFamId = famId;
        actualLocation = location;
        
        String urlRequest = RequestTask.getApiUrl(context) + "search/execute" + "?appId=" + appId + "&famId=" + famId + "&start=" + start + "&max=" + max;

        // Null fields leave out "selects" entirely, while an empty array sends "selects":[].
        // Fields {3,7} give "3,7".
        String sSelects = null;
        if(fields != null) {
            for (int field : fields) {
                if(sSelects == null) {
                    sSelects = String.valueOf(field);
                } else {
                    sSelects = sSelects + "," + String.valueOf(field);
                }
            }
            if(sSelects == null) {
                sSelects = "";
            }
        }
        
        String sFilter = null;
        if(filter != null && filter.getFilters() != null) {
            for(FilterActionVo f : filter.getFilters()) {
                // Only action filters valid for roleId are included.
                // A filter without a field (null JSON) adds nothing.
                if(f.isValidFilter(roleId)) {
                    String json = generateFilterJson(f, filter.getMobyt(), filter.getProfile());
                    if(sFilter == null) {
                        sFilter = json;
                    } else if(json != null) {
                        sFilter = sFilter + "," + json;
                    }
                }
            }
        }
        
        // Form filters are appended to the same "filters" array, after the action filters; a form
        // without fields adds nothing.
        if(filter != null && filter.getForms() != null) {
            for(FormActionVo frm : filter.getForms()) {
                String json = generateFormFilterJSON(frm);
                if(sFilter == null) {
                    sFilter = json;
                } else if(json != null) {
                    sFilter = sFilter + "," + json;
                }
            }
        }
        
        if(sFilter == null) {
            sFilter = "";
        }

        String sSort = null;
        if(filter != null && filter.getSorts() != null) {
            for(SortActionVo s : filter.getSorts()) {
                if(sSort == null) {
                    sSort = generateSortJson(s, filter.getMobyt());
                } else {
                    sSort = sSort + "," + generateSortJson(s, filter.getMobyt());
                }
            }
        }
        if(sSort == null) {
            sSort = "";
        }
        
        String body;

        // Selects
        if(sSelects != null)  {
        	// Empty filters or sorts still produce empty arrays, for example "sorts":[].
        	body = "{\"Query\":{\"selects\":[" + sSelects + "],\"filters\":[" + sFilter + "],\"sorts\":[" + sSort + "]}}";
        } else {
        	body = "{\"Query\":{\"filters\":[" + sFilter + "],\"sorts\":[" + sSort + "]}}";
        }

        HttpPost post  = new HttpPost(urlRequest);
        post.setHeader("Content-Type", "application/json");
        post.setHeader("Accept", "application/json");

        post.setHeader("Token", MobyKActivity.currentTokenAuth);
        try {
            post.setEntity(new StringEntity(body, "UTF-8"));
            execute(post);
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }
    }

    public void getMobyts(int appId, int famId, int start, Integer[] fields, final FilterVo filter, final int roleId, Location location) {
        getMobyts(appId, famId, start, MAX_MOBYT, fields, filter, roleId, location);
    }


    /**
     * Génère un élément de tri de la requête
     * @param mobyt
     * @param s
     */
    private String generateSortJson(SortActionVo s, MobytVo mobyt) {
        // Field 12 with direction 1 gives {"uid": 12,"direction": 1}.
        int sort = s.getSortField();
        int direction = s.getDirection();
        return "{\"uid\": " + sort +  ",\"direction\": " + direction + "}";
    }

    private String generateFormFilterJSON(FormActionVo form) {
        String json = null;
        // The fields text is inserted as it is, so it must already be a JSON array. A form with no
        // fields returns null.
        String uids = form.getFilterFields();
        String value = form.value;
        String values = "";
        if(value != null) {
            // quote() turns the value into a JSON string literal. A null value sends empty
            // arguments.
            values = JSONObject.quote(value);
        }
        if(uids != null) {
            json = "{\"uids\": " + uids + ",\"operator\": " + form.getOpe() + ",\"arguments\":[" + values + "]}";
        }
        return json;
    }

    /**
     * Ajout un filtre dans la requête
     * @param f Le filtre
     * @param mobyt Le mobyt actuelle
     * @param profile Le profile actuelle de l'utilisateur
     * @return Le filtre au format JSON, ou null si le filtre n'a pas de champ
     */
    private String generateFilterJson(FilterActionVo f, MobytVo mobyt, MurUserVo profile) {
        String json = null;
        // A field of 0 means the filter has no field, and the method returns null.
        int uid = f.getFilterField();
        String value = null;
        if(f.getValue1() != null) {
            value = f.getValue1().generateValue(mobyt, profile, actualLocation);
        }
        String value2 = null;
        // Type 6: le second argument est le rayon en km
        if(f.getValue1() != null && f.getValue1().getValueType() == 6) {
            value2 = String.valueOf(f.getValue1().getRadiusInKm());
        } else if(f.getValue2() != null) {
            value2 = f.getValue2().generateValue(mobyt, profile, actualLocation);
        }
        
        String values = "";
        
        // value2 is sent only when a first value exists. The generated values go in raw, so "5"
        // and "10" give [5,10].
        if(value != null) {
            values = value;
            if(value2 != null) {
                values = values + "," + value2;
            }
        }
        if(uid != 0) {
            String uids = "[" + uid + "]";
           
            // Field 8 with operator 3 gives {"uids": [8],"operator": 3,"arguments":[5,10]}.
            json = "{\"uids\": " + uids + ",\"operator\": " + f.getOpe() + ",\"arguments\":[" + values + "]}";
        }
        return json;
    }

    @Override
    protected void makeSuccess(Object responseObj) {
        super.makeSuccess(responseObj);
        // Parsed with the famId of this task's last getMobyts call.
        MobytListVo mobyts = new MobytListVo(actualFamId, (JSONObject) responseObj);
        if (delegate != null) {
            delegate.receiveResult("search/execute", mobyts);
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType error) {
        super.makeError(error);
        if (delegate != null) {
            delegate.receiveError("search/execute", error);
        }
    }
}
