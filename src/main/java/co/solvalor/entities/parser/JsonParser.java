/*
 * Turns server JSON into the app's entity objects: filters, company branding, FAQ questions,
 * coupons with their shipment, company and photos, categories, office locations, pillars and
 * benefits. Public entry points walk an array and hand each element to a private single-object
 * parser, which returns null for a null object so that the list builders skip entries that are not
 * objects. Missing keys fall back to defaults such as -1 for ids and empty strings for text rather
 * than failing. Empty input is handled differently from method to method: some return null, others
 * an empty list. The filter parser also reads Android string-array resources to decide which
 * location keys to look up.
 */
package co.solvalor.entities.parser;

import android.content.Context;

import co.solvalor.R;
import co.solvalor.entities.Category;
import co.solvalor.entities.Company;
import co.solvalor.entities.CompanyMain;
import co.solvalor.entities.Coupon;
import co.solvalor.entities.Filter;
import co.solvalor.entities.Location;
import co.solvalor.entities.OfficeCoupon;
import co.solvalor.entities.Pillar;
import co.solvalor.entities.PillarBenefit;
import co.solvalor.entities.Question;
import co.solvalor.entities.Shipment;
import co.solvalor.utilities.DebugLog;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	private static final String TAG = "JsonParser";

	/**
	 * Returns null only for a null json. Otherwise the Filter always gets a locations list,
	 * possibly empty, while importants, categories and discounts are set only when they are
	 * non-empty.
	 */
	public static Filter parserFilter(JSONObject json, Context context) {

		if (json == null)
			return null;

		Filter filter = new Filter();

		JSONArray arrayImportantes = json.optJSONArray("destacado");
		List<String> importants = new ArrayList<String>();
		// The null check sits in the loop condition, so a missing "destacado" key gives an empty
		// list instead of an exception.
		for (int i = 0; arrayImportantes != null && i < arrayImportantes.length(); i++) {
			importants.add(arrayImportantes.optString(i));
		}

		if (!importants.isEmpty()) {
			filter.setImportants(importants);
		}

		JSONArray arrayCategory = json.optJSONArray("categoria");
		List<String> categories = new ArrayList<String>();
		for (int i = 0; arrayCategory != null && i < arrayCategory.length(); i++) {
			categories.add(arrayCategory.optString(i));
		}
		if (!categories.isEmpty()) {
			filter.setCategories(categories);
		}

		JSONArray arrayDiscounts = json.optJSONArray("descuento");
		List<String> discounts = new ArrayList<String>();
		for (int i = 0; arrayDiscounts != null && i < arrayDiscounts.length(); i++) {
			// Each discount entry is expected to be an object; only its "microtag" is kept, as an
			// empty string when that key is absent.
			JSONObject jsonDiscount = arrayDiscounts.optJSONObject(i);
			discounts.add(jsonDiscount.optString("microtag", ""));
		}
		if (!discounts.isEmpty()) {
			filter.setDiscounts(discounts);
		}

		// ubication
		JSONObject jsonLocation = json.optJSONObject("ubicacion");
		List<Location> locations = new ArrayList<Location>();
		if (jsonLocation != null) {
			// Provinces come from the app's R.array.province resource, not from the keys of
			// "ubicacion". A JSON key that is not listed there is ignored, and the output order
			// follows the resource.
			String[] provinces = context.getResources().getStringArray(R.array.province);
			for (String province : provinces) {
				JSONObject jsonProvince = jsonLocation.optJSONObject(province);
				if (jsonProvince == null) {
					continue;
				}
				Location location = new Location();
				location.setName(province);

				List<Location> subLocations = new ArrayList<Location>();
				// The sub-province array resource is looked up by name: accents are stripped, the
				// text is lower-cased and spaces become underscores, so "Río Negro" turns into
				// "rio_negro".
				String normalizeProvince = normalize(province);
				int id = context.getResources().getIdentifier(normalizeProvince.toLowerCase().replace(" ", "_"),
						"array", context.getPackageName());

				String[] subProvinces = null;
				// getIdentifier returns 0 when no such resource exists, and getStringArray then
				// throws. The catch leaves subProvinces null, so the province gets an empty
				// sub-location list.
				try {
					subProvinces = context.getResources().getStringArray(id);
				} catch (Exception e) {
				}
				for (int j = 0; subProvinces != null && j < subProvinces.length; j++) {
					Location subLocation = new Location();
					subLocation.setName(subProvinces[j]);
					JSONArray jsonAreas = jsonProvince.optJSONArray(subProvinces[j]);
					// Only sub-provinces that appear as arrays inside the JSON province object are
					// kept; every other sub-province is dropped.
					if (jsonAreas != null) {
						List<Location> areas = new ArrayList<Location>();

						for (int k = 0; k < jsonAreas.length(); k++) {
							Location area = new Location();
							String name = jsonAreas.optString(k);
							// Trimming happens before hyphens are removed: " - " becomes "" and is
							// skipped, while "- -" leaves a space and is kept.
							if (name.trim().replace("-", "").equalsIgnoreCase("")) {
								continue;
							}
							area.setName(name);
							areas.add(area);
						}
						// A sub-province is added even when all its areas were skipped, and it
						// then has an empty area list.
						subLocation.setSubLocation(areas);
						subLocations.add(subLocation);
					}

				}

				// Any province present in the JSON is added, even when none of its sub-provinces
				// matched.
				location.setSubLocation(subLocations);
				locations.add(location);
			}

		}
		filter.setLocations(locations);

		DebugLog.i(TAG, filter.toString());

		return filter;
	}

	private static String normalize(String in) {
		// NFD splits accented letters into a base letter plus combining marks, and removing all
		// non-ASCII characters then drops the marks, so "Tucumán" becomes "Tucuman". Non-ASCII
		// characters that have no ASCII base are removed entirely.
		String out = Normalizer.normalize(in, Normalizer.Form.NFD);
		out = out.replaceAll("[^\\p{ASCII}]", "");
		return out;
	}

	/**
	 * Never returns null; without "data" or its "company" the result is a blank CompanyMain. The
	 * microsite falls back to the app's string resource.
	 */
	public static CompanyMain parserCompanyMain(Context context, JSONObject json) {
		CompanyMain companyMain = new CompanyMain();
		if (json != null) {
			JSONObject jsonData = json.optJSONObject("data");
			JSONObject jsonCompany = jsonData == null ? null : jsonData.optJSONObject("company");
			if (jsonCompany != null) {
				companyMain.setId(jsonCompany.optInt("id", -1));
				companyMain.setAccesstype_id(jsonCompany.optInt("accesstype_id", -1));
				companyMain.setEmail(jsonCompany.optString("email", ""));
				companyMain.setImage(jsonCompany.optString("image", ""));
				companyMain.setColor(jsonCompany.optString("color", ""));
				companyMain.setName(jsonCompany.optString("name", ""));
				companyMain.setColor2(jsonCompany.optString("color2", ""));
				companyMain.setMicrosite(jsonCompany.optString("microsite", context.getString(R.string.micrositio_id)));
			}

		}
		return companyMain;
	}

	/**
	 * Entries that are not objects are skipped; entries without "faq" give a question with default
	 * values.
	 */
	public static List<Question> parserQuestions(JSONObject json) {
		List<Question> questions = new ArrayList<Question>();
		// json must not be null, because it is dereferenced here without a check.
		JSONArray jsonArray = json.optJSONArray("response");

		if (jsonArray == null || jsonArray.length() == 0) {
			return questions;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			Question question = parserQuestion(jsonArray.optJSONObject(i));
			if (question == null) {
				continue;
			}

			questions.add(question);
		}

		return questions;

	}

	private static Question parserQuestion(JSONObject json) {
		if (json == null)
			return null;

		Question question = new Question();

		JSONObject jsonQuestion = json.optJSONObject("faq");
		if (jsonQuestion != null) {
			question.setId(jsonQuestion.optInt("id", -1));
			question.setAnswer(jsonQuestion.optString("answer", ""));
			question.setQuestion(jsonQuestion.optString("question", ""));
		}

		return question;
	}

	/**
	 * Always returns a list, which is empty for null or empty input.
	 */
	public static List<Coupon> parserCoupons(JSONArray jsonArray) {
		List<Coupon> coupons = new ArrayList<Coupon>();
		if (jsonArray == null || jsonArray.length() == 0) {
			return coupons;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			Coupon coupon = parserCoupon(jsonArray.optJSONObject(i));
			if (coupon != null) {
				coupons.add(coupon);
			}
		}

		return coupons;
	}

	/**
	 * Unlike the array overload, this returns null for a null object. An object without a
	 * "results" array gives an empty list.
	 */
	public static List<Coupon> parserCoupons(JSONObject json) {
		if (json == null)
			return null;

		return parserCoupons(json.optJSONArray("results"));
	}

	/**
	 * Returns null, not an empty list, for a missing or empty array, so callers have to check for
	 * null.
	 */
	public static List<Category> parserCategories(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}

		List<Category> categories = new ArrayList<Category>();

		for (int i = 0; i < jsonArray.length(); i++) {
			Category category = parserCategory(jsonArray.optJSONObject(i));
			if (category != null) {
				categories.add(category);
			}
		}
		return categories;
	}

	private static Category parserCategory(JSONObject json) {
		if (json == null)
			return null;

		Category category = new Category();
		category.setId(json.optInt("id", -1));
		category.setNameCategory(json.optString("nombre", ""));

		return category;
	}

	private static Company parserCompany(JSONObject json) {
		if (json == null)
			return null;

		Company company = new Company();
		company.setId(json.optInt("id", -1));
		company.setName(json.optString("nombre", ""));
		company.setLogoThumbnail(json.optString("logo_thumbnail", ""));

		return company;
	}

	/**
	 * Returns null only for a null object. Shipment and company stay null when "envio" or
	 * "empresa" is missing.
	 */
	public static Coupon parserCoupon(JSONObject json) {
		if (json == null)
			return null;

		Coupon coupon = new Coupon();
		// The id comes from "id", then from "cupon_id", then -1: {"cupon_id":7} gives 7. optInt
		// also falls back when "id" is present but is not numeric.
		coupon.setId(json.optInt("id", json.optInt("cupon_id", -1)));
		coupon.setDate(json.optString("fecha", ""));

		Shipment shipment = parserShipment(json.optJSONObject("envio"));
		coupon.setShipment(shipment);

		Company company = parserCompany(json.optJSONObject("empresa"));
		coupon.setCompany(company);

		coupon.setPercentage(json.optString("descuento", ""));
		coupon.setDescriptionShort(json.optString("descripcion_breve", ""));
		coupon.setLegal(json.optString("legales", ""));

		// Each photo field holds a single URL picked by parserPhoto from the size variants; a
		// missing photo object gives an empty string.
		coupon.setPhotoMain(parserPhoto(json.optJSONObject("foto_principal")));
		coupon.setPhotoLandscape(parserPhoto(json.optJSONObject("foto_apaisada")));
		coupon.setPhotoThumnail(parserPhoto(json.optJSONObject("foto_thumbnail")));

		coupon.setDescription(json.optString("descripcion_micrositio", ""));

		return coupon;
	}

	private static Shipment parserShipment(JSONObject json) {
		if (json == null)
			return null;

		Shipment shipment = new Shipment();
		shipment.setDate(json.optString("fecha", ""));

		return shipment;
	}

	private static String parserPhoto(JSONObject json) {
		if (json == null)
			return "";

		// Size variants are tried in the order 90x90, 280x190, 240x80:
		// {"280x190":"a.jpg","240x80":"b.jpg"} returns "a.jpg".
		String url = json.optString("90x90", "");
		if (url.equalsIgnoreCase("")) {
			url = json.optString("280x190", "");
			if (url.trim().equalsIgnoreCase("")) {
				// optString without a default returns an empty string for an absent key, so the
				// result is empty when no size is present.
				url = json.optString("240x80");
			}
		}
		return url;
	}

	/**
	 * Returns null only for a null array; an empty array gives an empty list.
	 */
	public static ArrayList<OfficeCoupon> parserOfficeCoupons(JSONArray jsonArray) {
		if (jsonArray == null) {
			return null;
		}

		ArrayList<OfficeCoupon> officeCoupons = new ArrayList<OfficeCoupon>();

		for (int i = 0; i < jsonArray.length(); i++) {
			OfficeCoupon officeCoupon = parserOfficeCoupon(jsonArray.optJSONObject(i));
			if (officeCoupon != null) {
				officeCoupons.add(officeCoupon);
			}
		}

		return officeCoupons;
	}

	private static OfficeCoupon parserOfficeCoupon(JSONObject json) {
		if (json == null)
			return null;

		OfficeCoupon officeCoupon = new OfficeCoupon();
		officeCoupon.setId(json.optInt("id", -1));
		officeCoupon.setName(json.optString("nombre", ""));
		officeCoupon.setAddress(json.optString("direccion", ""));
		officeCoupon.setNumberPhone(json.optString("telefono", ""));
		// Missing coordinates default to 0, which yields the point 0,0 rather than an absent
		// value.
		officeCoupon.setLatitude(json.optDouble("latitud", 0));
		officeCoupon.setLongitude(json.optDouble("longitud", 0));

		return officeCoupon;
	}

	private static Pillar parsePillar(JSONObject json) {
		if (json == null) {
			return null;
		}

		Pillar pillar = new Pillar();
		// The pillar id is kept as text, and absent keys become empty strings.
		pillar.setId(json.optString("id"));
		pillar.setDescription(json.optString("description"));
		pillar.setColor(json.optString("color"));

		return pillar;
	}

	/**
	 * Throws JSONException when the response is not a JSON object; without a "pillars" array the
	 * list is empty, and entries that are not objects are skipped.
	 */
	public static List<Pillar> parsePillars(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONArray jsonArray = json.optJSONArray("pillars");
		List<Pillar> pillars = new ArrayList<Pillar>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			Pillar pillar = parsePillar(jsonArray.optJSONObject(i));
			if (pillar != null) {
				pillars.add(pillar);
			}
		}
		return pillars;
	}

	private static PillarBenefit parseBenefit(JSONObject json) {
		if (json == null) {
			return null;
		}

		PillarBenefit pillarBenefit = new PillarBenefit();
		pillarBenefit.setId(json.optString("id"));
		pillarBenefit.setDescription(json.optString("description"));
		pillarBenefit.setColor(json.optString("color"));
		pillarBenefit.setImage(json.optString("image"));
		pillarBenefit.setContent(json.optString("content"));
		pillarBenefit.setContactInfo(json.optString("contact_info"));

		return pillarBenefit;
	}

	/**
	 * Works like parsePillars but reads the "benefits" array. Text that is not a JSON object
	 * throws JSONException, a missing array gives an empty list, and entries that are not objects
	 * are skipped.
	 */
	public static List<PillarBenefit> parseBenefits(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		JSONArray jsonArray = json.optJSONArray("benefits");
		List<PillarBenefit> pillarBenefits = new ArrayList<PillarBenefit>();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			PillarBenefit pillarBenefit = parseBenefit(jsonArray.optJSONObject(i));
			if (pillarBenefit != null) {
				pillarBenefits.add(pillarBenefit);
			}
		}
		return pillarBenefits;
	}

}
