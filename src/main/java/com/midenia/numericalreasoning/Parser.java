/*
 * Loads quiz content from XML files in the app's assets. ParseQuestionBank fills the static
 * topicName and pictureName arrays and topicNumber from a topic list. ParseTopic then opens
 * "<topic name>.plist" for one of those topics and appends its questions, with their answers, to
 * QuestionsBank.QuestionsList, so ParseQuestionBank must run first. Both methods report failure by
 * returning 0 and leaving the exception message in the static error field.
 */
package com.midenia.numericalreasoning;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Класс парсинга XML файлов
 * @see Parser.ParseQuestionBank , Parser.ParseTopic
 */
public class Parser {
	/**
	 * Indexed by topic id; ParseTopic uses the entry at topicId as the base of the file name it
	 * opens.
	 */
	public static String[] topicName;
	public static String[] pictureName;
	public static int topicNumber;
	/**
	 * Holds the message of the last parser-setup, XML or I/O failure; a successful call leaves it
	 * unchanged.
	 */
	public static String error = "";

	/**
	 * Парсинг основного конфигурационного файла, содержащего массив тем и
	 * соотвествующие им изображения (вида Parser.pictureName).
	 * 
	 * @param context
	 *            - контекст приложения
	 * @param fileName
	 *            - имя файла
	 * @return 1 если парсинг удался, 0 в противном случае
	 * @see Parser.error
	 */
	public static int ParseQuestionBank(Context context, String fileName) {
		Document doc;
		int result = 1;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			error = e.getMessage();
			return 0;
		}

		try {
			doc = db.parse(context.getAssets().open(fileName));
		} catch (SAXException e) {
			error = e.getMessage();
			return 0;
		} catch (IOException e) {
			error = e.getMessage();
			return 0;
		}
		// Merges adjacent text nodes so each string element's value can be read from its single
		// first child.
		doc.getDocumentElement().normalize();

		// Тэг "array"
		NodeList arrayNodeList = doc.getElementsByTagName("array");

		// Массив наименований тем
		topicName = new String[arrayNodeList.getLength()];

		// Массив изображений тем
		pictureName = new String[arrayNodeList.getLength()];

		// Every "array" element in the document, nested or not, counts as one topic: its first
		// "string" element gives the name and its second the picture, e.g. "Ratios" and "Ratio"
		// give topicName "Ratios" and pictureName "ratio".
		for (int i = 0; i < arrayNodeList.getLength(); i++) {

			// Получаем тэг string в узле array
			Element mapElement = (Element) arrayNodeList.item(i);
			NodeList mapNodeList = mapElement.getElementsByTagName("string");

			// Получаем наименование темы
			Element itemElement = (Element) mapNodeList.item(0);
			NodeList childNodes = itemElement.getChildNodes();
			topicName[i] = childNodes.item(0).getNodeValue();

			// Получаем id изображения темы
			itemElement = (Element) mapNodeList.item(1);
			childNodes = itemElement.getChildNodes();
			pictureName[i] = childNodes.item(0).getNodeValue().toLowerCase();
		}

		// Всего тем
		topicNumber = topicName.length;

		// result keeps its starting value, so reaching this line always returns 1.
		return result;
	}

	/*
	 * Парсинг заданных тем
	 */
	public static int ParseTopic(Context context, int topicId) {
		Document doc;
		// Counts the questions added in this call and also serves as each question's id, so ids
		// run 0, 1, 2 within a topic.
		int questionsNumber = 0;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			error = e.getMessage();
			return 0;
		}

		try {
			doc = db.parse(context.getAssets().open(topicName[topicId]
					+ ".plist"));
		} catch (SAXException e) {
			error = e.getMessage();
			return 0;
		} catch (IOException e) {
			error = e.getMessage();
			return 0;
		}
		doc.getDocumentElement().normalize();

		Element mainElement = doc.getDocumentElement();
		NodeList childNodesMain = mainElement.getChildNodes();
		// Takes the root's second child as the container of questions, so the root must have
		// exactly one node, such as whitespace text, before it.
		Node dictNode = childNodesMain.item(1);

		Node questionNode = dictNode.getFirstChild();

		for (; questionNode != null; questionNode = questionNode
				.getNextSibling()) {

			// Only "array" children are questions; other siblings such as keys or text nodes are
			// skipped.
			if (questionNode.getNodeName().equalsIgnoreCase("array")) {

				// Values are read at child positions 1, 3, 5, 7 and 9 (text, picture, required
				// correct count, hint, answer list), so each value element must sit at an odd
				// position.
				NodeList childNodes = questionNode.getChildNodes();

				// Получаем текст вопроса
				String txtQuestion = childNodes.item(1).getChildNodes()
						.item(0).getNodeValue();

				// Получаем изображение вопроса
				String picQuestion = "";
				// An empty picture element has no children and leaves picQuestion as "".
				if (childNodes.item(3).getChildNodes().getLength() > 0)
					picQuestion = childNodes.item(3).getChildNodes().item(0)
							.getNodeValue();

				// Получаем требуемое число правильных ответов на вопрос
				int correctAnswers = Integer.parseInt(childNodes.item(5)
						.getChildNodes().item(0).getNodeValue());

				// Получаем текст подсказки
				String txtHint = childNodes.item(7).getChildNodes().item(0)
						.getNodeValue();

				// Массив для вариантов ответов
				List<Answer> AnswerList = new ArrayList<Answer>();

				// Получаем варианты ответов
				Node answerNode = childNodes.item(9);
				answerNode = answerNode.getFirstChild();
				for (; answerNode != null; answerNode = answerNode
						.getNextSibling()) {

					if (answerNode.getNodeName().equalsIgnoreCase("array")) {
						NodeList answerChildNodes = answerNode.getChildNodes();

						String txtAnswer = "";
						if (answerChildNodes.item(1).getChildNodes().getLength() > 0)
							txtAnswer = answerChildNodes.item(1)
									.getChildNodes().item(0).getNodeValue();

						String picAnswer = "";
						if (answerChildNodes.item(3).getChildNodes().getLength() > 0)
							picAnswer = answerChildNodes.item(3)
									.getChildNodes().item(0).getNodeValue();

						boolean correct = false;
						// The flag is the element's own name, so an empty <true/> element marks
						// the answer correct and any other element, e.g. <false/>, leaves it
						// false.
						if (answerChildNodes.item(5).getNodeName()
								.equalsIgnoreCase("true")) {
							correct = true;
						}

						AnswerList.add(new Answer(txtAnswer, picAnswer, correct));
					}

				}

				// Appends to the shared list without clearing it, so calling this twice for one
				// topic stores its questions twice.
				QuestionsBank.QuestionsList.add(new Question(topicId,
						questionsNumber, txtQuestion, picQuestion,
						correctAnswers, txtHint, AnswerList));
				questionsNumber++;

			}

		}

		// Returns the number of questions appended; failures also return 0 but set error.
		return questionsNumber;
	}
}
