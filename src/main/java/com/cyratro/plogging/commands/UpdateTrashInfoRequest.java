/*
 * Builds the call that uploads one outing's trash counts and running figures. The counts are
 * written into the body one by one as ints under the keys from JsonParameter, and the token is set
 * last. Every value is a bare int, so the body holds whatever the caller passes, zero included.
 */
package com.cyratro.plogging.commands;

public class UpdateTrashInfoRequest extends ServerRequest {

	/**
	 * All arguments are positional ints, so a caller must follow this parameter order exactly.
	 * Swapping tin_can and straw, for example, still compiles but sends each count under the other
	 * key.
	 */
	public UpdateTrashInfoRequest(ServerResponseHandler serverResponseHandler, 
		int pet_bottle, int tin_can, int straw, int cigarette_butts, 
		int disposable_tableware, int takeaway_drink_cup, int glass_bottle,  
		int cigarette_case, int crab_bait_box, int lighter, int fishing_net_float, 
		int float_item, int betelnut_bag, int food_bag, int mask,
		int running_time, int running_distance, String token) {

		super(ServerRequestURL.UPDATE_TRASH_INFORMATION, serverResponseHandler);
		setRequestBody(JsonParameter.KEY_COMMAND, JsonParameter.VALUE_UPDATE_TRASH_INFO);
		setRequestBody(JsonParameter.KEY_PET_BOTTLE, pet_bottle);
		setRequestBody(JsonParameter.KEY_TIN_CAN, tin_can);
		setRequestBody(JsonParameter.KEY_STRAW, straw);
		setRequestBody(JsonParameter.KEY_CIGARETTE_BUTTS, cigarette_butts);

		setRequestBody(JsonParameter.KEY_DISPOSABLE_TABLEWARE, disposable_tableware);
		setRequestBody(JsonParameter.KEY_TAKEAWAY_DRINK_CUP, takeaway_drink_cup);
		setRequestBody(JsonParameter.KEY_GLASS_BOTTLE, glass_bottle);
		setRequestBody(JsonParameter.KEY_CIGARETTE_CASE, cigarette_case);

		setRequestBody(JsonParameter.KEY_CRAB_BAIT_BOX, crab_bait_box);
		setRequestBody(JsonParameter.KEY_LIGHTER, lighter);
		// The fishing_net_float argument goes out under the "fishing_net_float" key.
		setRequestBody(JsonParameter.KEY_ZHEJIANG_BUOY, fishing_net_float);
		setRequestBody(JsonParameter.KEY_FLOATING, float_item);

		setRequestBody(JsonParameter.KEY_BETELNUT_BAG, betelnut_bag);
		setRequestBody(JsonParameter.KEY_FOOD_BAG, food_bag);
		setRequestBody(JsonParameter.KEY_MASK, mask);

		// Running time and distance are sent as ints next to the trash counts, in the same body.
		setRequestBody(JsonParameter.KEY_RUNNING_TIME, running_time);
		setRequestBody(JsonParameter.KEY_RUNNING_DISTANCE, running_distance);
		setToken(token);
	}
}
