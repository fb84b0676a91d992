/*
 * Reads one message definition from JSON using a Gson configured with the BdewDeserializers
 * registrations. It then walks the group tree from getGroup0 and sets each part's parent to its
 * enclosing group, so parent links exist only after this pass has run.
 */
package com.pritario.bpo.rcutil.edifact.jsonconfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pritario.bpo.rcutil.edifact.bdewconfig.GroupDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.MessageDefinition;
import com.pritario.bpo.rcutil.edifact.bdewconfig.PartDefinition;
import com.pritario.bpo.rcutil.edifact.jsonconfig.gson.BdewDeserializers;

import java.io.Reader;

class JsonBdewConfigurator {
	public MessageDefinition readMessageDefinition(Reader reader) {
		Gson gson = createBdewGson();

		MessageDefinition messageDefiniton = gson.fromJson(reader, MessageDefinition.class);

		assignGroupParentDefinitions(messageDefiniton.getGroup0());

		return messageDefiniton;
	}

	private Gson createBdewGson() {
		return BdewDeserializers.register(new GsonBuilder()).create();
	}

	/**
	 * Depth-first: each part gets the current group as parent, and every nested group repeats this
	 * for its own parts.
	 */
	private void assignGroupParentDefinitions(GroupDefinition group) {
		for (PartDefinition partDefinition : group.getPartDefinitions()) {
			partDefinition.setParent(group);

			if (partDefinition instanceof GroupDefinition) {
				assignGroupParentDefinitions((GroupDefinition) partDefinition);
			}
		}
	}
}
