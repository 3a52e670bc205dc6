/*
 * A data type named "User" that accepts any value unchecked and supplies no client formatting or
 * operators.
 */
package arc.mf.model.authentication;

import arc.mf.dtype.DataType;
import arc.mf.dtype.ValidationHandler;
import arc.mf.expr.Operator;

import java.util.List;

public class UserDataType extends DataType {

	/**
	 * Shared instance, so callers need not construct their own.
	 */
	public static final UserDataType DEFAULT = new UserDataType();

	public UserDataType() {

		super("User");
	}

	@Override
	public void validate(Object value, ValidationHandler vh) {
		// does not validate
	}

	@Override
	public String formatForClient(Object value) {
		return null;
	}

	@Override
	public List<Operator> operators() {
		return null;
	}

}
