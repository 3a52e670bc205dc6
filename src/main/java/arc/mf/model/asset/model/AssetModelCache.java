/*
 * Keeps process-wide static maps of resolved models and entities so that repeated lookups by name
 * skip the server round trip. On a hit the caller gets an already completed future; on a miss the
 * reference is resolved asynchronously and the result is stored once it arrives. Entries are only
 * ever added, and two lookups for the same name made before the first result arrives both resolve
 * remotely.
 */
package arc.mf.model.asset.model;

import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;

import java.util.HashMap;
import java.util.Map;

public class AssetModelCache {

	private static Map<String, AssetModel> _models = new HashMap<String, AssetModel>();
	private static Map<String, AssetModelEntity> _entities = new HashMap<String, AssetModelEntity>();

	public static Future<AssetModel> resolveModel(String modelName) {

		return resolveModel(new AssetModelRef(modelName));
	}

	public static Future<AssetModel> resolveModel(AssetModelRef model) {

		AssetModel m = _models.get(model.name());
		if (m != null) {
			return new CompletedFuture<AssetModel>(m);
		}

		return model.resolveInFuture().then(new FutureResult<AssetModel>() {

			@Override
			public void result(AssetModel m) throws Throwable {

				// Stored under the name of the model that came back, which is the key the next
				// lookup by that name checks.
				_models.put(m.name(), m);
			}

		});
	}

	public static Future<AssetModelEntity> resolveEntity(String entityName) {

		return resolveEntity(new AssetModelEntityRef(entityName));
	}

	public static Future<AssetModelEntity> resolveEntity(AssetModelEntityRef entity) {

		// Keyed by the qualified "model:type" string, e.g. "m:t", matching
		// AssetModelEntity.qualifiedType() used when storing.
		AssetModelEntity me = _entities.get(entity.qualifiedType());
		if (me != null) {
			return new CompletedFuture<AssetModelEntity>(me);
		}

		return entity.resolveInFuture().then(new FutureResult<AssetModelEntity>() {

			@Override
			public void result(AssetModelEntity m) throws Throwable {

				_entities.put(m.qualifiedType(), m);
			}

		});

	}
}
