package co.solvalor.data;

/**
 * Callback for data requests; an implementation receives either onSuccessResponse or
 * onErrorResponse for a given request.
 */
public interface HandlerResponseData<T> {

	enum TypeError {
		/**
		 * Este tipo de error corresponde a cuando el usuario no se haya
		 * conectado a internet
		 */
		NO_INTERNET,
		NO_RESPONSE_WEB_SERVICE,
		ERROR_INPUT,
		NO_DATA,
		DATA_ALREADY_STORED,
		/**
		 * ConfirmBenefitsDialog.handlerErrorType has no case for this value or
		 * DATA_ALREADY_STORED, so neither shows a message there.
		 */
		USER_WRONG,
	}

	void onSuccessResponse(T result);

	void onErrorResponse(TypeError error);

}
