package SyvaZo;

/**
 * Builds the library's errors from message templates with {0}, {1}, ... placeholders.
 */
final class MessageFactory {

	static final String defaultComponent = "SyvaZo";

	private MessageFactory() {
	}

	static ProcessingException create(Translator translator, String component, String key, Object[] arguments) {
		String message = translator.translate(component, key);
		for (int i = 0; i < arguments.length; i++) {
			message = message.replace("{" + i + "}", String.valueOf(arguments[i]));
		}
		return new ProcessingException(component, message);
	}
}
