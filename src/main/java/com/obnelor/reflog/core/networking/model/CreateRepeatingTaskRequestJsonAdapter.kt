/*
 * Reads and writes CreateRepeatingTaskRequest as a JSON object with snake_case keys, sending each
 * value through a Moshi-supplied adapter chosen for its declared type and nullability. fromJson
 * gathers values into locals, records in an int bitmask whether the one defaulted parameter was
 * seen, then calls the default-arguments constructor by reflection so a missing
 * "instance_mappings" falls back to its declared default. Non-null fields fail on explicit null or
 * absence, while nullable ones without a default stay null when absent. toJson writes all ten keys
 * in declaration order.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.RepeatingTask
import com.obnelor.reflog.core.db.entity.RepeatingTaskInstance
import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GENERATED CODE by Moshi Kotlin codegen.
 */
@Suppress("unused")
class CreateRepeatingTaskRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CreateRepeatingTaskRequest>() {
  @Volatile
  private var constructorRef: Constructor<CreateRepeatingTaskRequest>? = null

  /**
   * The position in this list is the number selectName returns and must match the when branches in
   * fromJson (for example "checklist_id" is 5); a new key needs both an entry here and a matching
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("repeating_task",
      "tags_to_create",
      "checklist_to_create", "board_list_to_create", "tag_ids", "checklist_id",
      "reminder_patterns", "board_list", "skip_instant_generation", "instance_mappings")

  @Suppress("RemoveRedundantQualifierName")
  private val repeatingTaskAdapter: JsonAdapter<RepeatingTask> =
      moshi.adapter<RepeatingTask>(RepeatingTask::class.java, emptySet(), "task")

  @Suppress("RemoveRedundantQualifierName")
  private val listOfTagAdapter: JsonAdapter<List<Tag>> =
      moshi.adapter<List<Tag>>(Types.newParameterizedType(List::class.java, Tag::class.java),
      emptySet(), "tagsToCreate")

  @Suppress("RemoveRedundantQualifierName")
  private val nullableUpdateChecklistAdapter: JsonAdapter<UpdateChecklist?> =
      moshi.adapter<UpdateChecklist?>(UpdateChecklist::class.java, emptySet(), "checklistToCreate")

  @Suppress("RemoveRedundantQualifierName")
  private val nullableBoardListModelAdapter: JsonAdapter<BoardListModel?> =
      moshi.adapter<BoardListModel?>(BoardListModel::class.java, emptySet(), "boardListToCreate")

  @Suppress("RemoveRedundantQualifierName")
  private val listOfIntAdapter: JsonAdapter<List<Int>> =
      moshi.adapter<List<Int>>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "tagIds")

  /**
   * Uses the boxed Integer type, so a JSON null can come back as a Kotlin null for checklistId.
   */
  @Suppress("RemoveRedundantQualifierName")
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "checklistId")

  @Suppress("RemoveRedundantQualifierName")
  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "reminders")

  @Suppress("RemoveRedundantQualifierName")
  private val nullableRepeatingTaskBoardListAdapter: JsonAdapter<RepeatingTaskBoardList?> =
      moshi.adapter<RepeatingTaskBoardList?>(RepeatingTaskBoardList::class.java, emptySet(),
      "boardList")

  @Suppress("RemoveRedundantQualifierName")
  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "skipInstantGeneration")

  @Suppress("RemoveRedundantQualifierName")
  private val nullableListOfRepeatingTaskInstanceAdapter: JsonAdapter<List<RepeatingTaskInstance>?>
      = moshi.adapter<List<RepeatingTaskInstance>?>(Types.newParameterizedType(List::class.java,
      RepeatingTaskInstance::class.java), emptySet(), "instances")

  /**
   * Example: an object with only "repeating_task", "tags_to_create", "tag_ids",
   * "reminder_patterns" and "skip_instant_generation" yields a request whose checklistToCreate,
   * boardListToCreate, checklistId and boardList are null and whose instances takes its default,
   * because only those five keys are required.
   */
  override fun fromJson(reader: JsonReader): CreateRepeatingTaskRequest {
    var task: RepeatingTask? = null
    var tagsToCreate: List<Tag>? = null
    var checklistToCreate: UpdateChecklist? = null
    var boardListToCreate: BoardListModel? = null
    var tagIds: List<Int>? = null
    var checklistId: Int? = null
    var reminders: List<String>? = null
    var boardList: RepeatingTaskBoardList? = null
    var skipInstantGeneration: Boolean? = null
    var instances: List<RepeatingTaskInstance>? = null
    // Bits still set mark parameters whose default value the constructor should use.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> task = repeatingTaskAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("task", "repeating_task", reader)
        1 -> tagsToCreate = listOfTagAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("tagsToCreate", "tags_to_create", reader)
        // Nullable fields accept JSON null as it stands and are checked neither here nor at
        // construction; if the key is absent, the local just stays null.
        2 -> checklistToCreate = nullableUpdateChecklistAdapter.fromJson(reader)
        3 -> boardListToCreate = nullableBoardListModelAdapter.fromJson(reader)
        4 -> tagIds = listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tagIds",
            "tag_ids", reader)
        5 -> checklistId = nullableIntAdapter.fromJson(reader)
        6 -> reminders = listOfStringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("reminders", "reminder_patterns", reader)
        7 -> boardList = nullableRepeatingTaskBoardListAdapter.fromJson(reader)
        8 -> skipInstantGeneration = booleanAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("skipInstantGeneration", "skip_instant_generation", reader)
        // Worked bits: mask0 starts at -1 with all 32 bits set, and clearing bit 9 (value 512)
        // leaves 0xfffffdff, which is -513. This tells the constructor to use the value passed for
        // instances, even when that value is an explicit null.
        9 -> {
          instances = nullableListOfRepeatingTaskInstanceAdapter.fromJson(reader)
          // instances was present: clear bit 9 so its default is not applied.
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameter types mirror the ten properties, followed by the Int bitmask and the marker
    // class that Kotlin appends to a default-arguments constructor. The boxed Int for checklistId
    // and the primitive boolean for skipInstantGeneration must match the declared types, or the
    // lookup throws NoSuchMethodException.
    val localConstructor: Constructor<CreateRepeatingTaskRequest> = this.constructorRef
        ?: CreateRepeatingTaskRequest::class.java.getDeclaredConstructor(RepeatingTask::class.java,
            List::class.java, UpdateChecklist::class.java, BoardListModel::class.java, List::class.java,
            Int::class.javaObjectType, List::class.java, RepeatingTaskBoardList::class.java,
            Boolean::class.java, List::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Required values are checked only here, after endObject, so a missing key is reported once
    // the whole object has been consumed. The trailing null fills the marker slot, and the
    // constructor ignores mask bits of parameters that have no default.
    return localConstructor.newInstance(
        task ?: throw Util.missingProperty("task", "repeating_task", reader),
        tagsToCreate ?: throw Util.missingProperty("tagsToCreate", "tags_to_create",
            reader),
        checklistToCreate,
        boardListToCreate,
        tagIds ?: throw Util.missingProperty("tagIds", "tag_ids", reader),
        checklistId,
        reminders ?: throw Util.missingProperty("reminders", "reminder_patterns",
            reader),
        boardList,
        skipInstantGeneration ?: throw
            Util.missingProperty("skipInstantGeneration", "skip_instant_generation", reader),
        instances,
        mask0,
        // Default constructor marker.
        null
    )
  }

  /**
   * Writes every key even when its value is null; the nullable adapters emit JSON null, and
   * whether those pairs stay in the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: CreateRepeatingTaskRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("repeating_task")
    repeatingTaskAdapter.toJson(writer, value.task)
    writer.name("tags_to_create")
    listOfTagAdapter.toJson(writer, value.tagsToCreate)
    writer.name("checklist_to_create")
    nullableUpdateChecklistAdapter.toJson(writer, value.checklistToCreate)
    writer.name("board_list_to_create")
    nullableBoardListModelAdapter.toJson(writer, value.boardListToCreate)
    writer.name("tag_ids")
    listOfIntAdapter.toJson(writer, value.tagIds)
    writer.name("checklist_id")
    nullableIntAdapter.toJson(writer, value.checklistId)
    writer.name("reminder_patterns")
    listOfStringAdapter.toJson(writer, value.reminders)
    writer.name("board_list")
    nullableRepeatingTaskBoardListAdapter.toJson(writer, value.boardList)
    writer.name("skip_instant_generation")
    booleanAdapter.toJson(writer, value.skipInstantGeneration)
    writer.name("instance_mappings")
    nullableListOfRepeatingTaskInstanceAdapter.toJson(writer, value.instances)
    writer.endObject()
  }

  /**
   * The capacity 48 equals the 21-character prefix plus the 26-character type name plus the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("CreateRepeatingTaskRequest").append(')')
  }
}
